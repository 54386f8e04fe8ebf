package com.tallarix.rice.dashboardsuite.ui;

import java.net.URL;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.ImageData;

/**
 * An image descriptor of a URL whose image data was already loaded.
 *
 */
public class PreLoadedURLImageDescriptor extends ImageDescriptor {

	private URL url;
	private ImageData imageData;

	public PreLoadedURLImageDescriptor(URL url, ImageData imageData) {
		this.url = url;
		this.imageData = imageData;
	}

	@Override
	public ImageData getImageData(int zoom) {
		return zoom == 100 ? imageData : null;
	}

	public URL getURL() {
		return url;
	}
}
