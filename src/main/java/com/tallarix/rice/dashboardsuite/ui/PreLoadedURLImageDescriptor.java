package com.tallarix.rice.dashboardsuite.ui;

import java.net.URL;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.ImageData;

/**
 * An image descriptor of a URL whose image data was already loaded.
 *
 */
public class PreLoadedURLImageDescriptor extends ImageDescriptor {

	private ImageData imageData;

	/**
	 * @param url the URL the image data was loaded from
	 * @param imageData the loaded image data
	 */
	public PreLoadedURLImageDescriptor(URL url, ImageData imageData) {
		this.imageData = imageData;
	}

	@Override
	public ImageData getImageData(int zoom) {
		return zoom == 100 ? imageData : null;
	}
}
