package com.tallarix.rice.dashboardsuite.decorators;

/**
 * Base class for image descriptor factories, sharing the image size constants.
 *
 */
public class ImageDescriptorFactory implements ImageDescriptorConsts {
	
}
