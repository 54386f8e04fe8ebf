package com.tallarix.rice.dashboardsuite.ui;

/**
 * Listener interface for listening to when images have been loaded
 * in the background.
 *
 */
public interface IDelayedImageListener {

	/**
	 * Called when the image in question has been loaded
	 * in the background.
	 * @param descriptor the descriptor of the loaded image.
	 */
	public void imageReady(DelayedImageDescriptor descriptor);
}
