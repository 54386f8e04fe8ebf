package com.tallarix.rice.dashboardsuite.util;

import com.tallarix.rice.dashboardsuite.decorators.ImageDescriptorConsts;

import java.net.URL;

/**
 * Alternative to IImageDescriptorProvider for callers that load the image from a URL themselves.
 */
public interface IURLImageDescriptorProvider extends ImageDescriptorConsts{

	/**
	 * Get an URL for an image.
	 * @param decorator a bitfield
	 * @see ImageDescriptorConsts
	 * @return an URL or <code>null</code>
	 */
	public URL getIconURL(int decorator);
	
}
