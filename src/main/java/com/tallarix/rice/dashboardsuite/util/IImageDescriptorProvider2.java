package com.tallarix.rice.dashboardsuite.util;

/**
 * Objects that can supply ImageDescriptors that may change
 * upon request.
 *
 */
public interface IImageDescriptorProvider2 extends IImageDescriptorProvider {
	
	/**
	 * Check the state of the image descriptor and update
	 * anything that needs updating
	 */
	public void checkImageDescriptor();
}
