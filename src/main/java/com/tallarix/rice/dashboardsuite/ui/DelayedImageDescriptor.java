package com.tallarix.rice.dashboardsuite.ui;

import com.tallarix.rice.dashboardsuite.Activator;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Display;

/**
 * ImageDescriptor that handles resolving images in the background.
 */
public class DelayedImageDescriptor {
	
	/**
	 * Filled in by subclasses once loading finishes; non-null means ready.
	 */
	protected ImageDescriptor completeImageDescriptor;
	private ImageDescriptor loadingImageDescriptor;
	private IDelayedImageListener listener;
	/**
	 * Volatile because the loader thread writes it and the UI thread reads it.
	 */
	protected volatile boolean canceled;
	private String imageLocation = null;
	
	public DelayedImageDescriptor(ImageDescriptor loadingImageDescriptor, IDelayedImageListener listen, String imageLocation) {
		this.imageLocation = imageLocation;
		this.listener = listen;
		this.loadingImageDescriptor = loadingImageDescriptor;
		
	}
	
	/**
	 * Sends a message to the registered image listener that the image has now
	 * been loaded.
	 */
	protected void notifyListener() {
		// Delivered on the UI thread; skipped when there is no listener, the load was canceled or
		// the display is gone.
		if (listener != null && !isCanceled()) {
			if (!Display.getDefault().isDisposed()) {
				Display.getDefault().asyncExec(new Runnable() {

					@Override
					public void run() {
						if (Display.getCurrent().isDisposed()) {
							return;
						}
						// Rechecked because cancel may happen after the task was posted.
						if (isCanceled()) {
							return;
						} else {
							listener.imageReady(DelayedImageDescriptor.this);
						}
					}
				});
			}
		}
	}
	
	public boolean isCanceled() {
		return canceled;
	}
	
	public void cancel() {
		this.canceled = true;
	}
	
	public boolean isReady() {
		if (completeImageDescriptor != null) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * If the image is loaded, return the completed descriptor, if not
	 * return the loading descriptor instead.
	 * @return the descriptor to display.
	 */
	public ImageDescriptor getDescriptorToUse() {
		// Ready takes precedence over canceled, and a canceled load that never finished shows the
		// close icon.
		if (isReady()) {
			return completeImageDescriptor;
		} else if (isCanceled()) {
			return Activator.imageDescriptorFromPlugin("com.tallarix.rice.dashboardsuite", "/icons/internet_close_16.png");
		} else {
			return getLoadingImageDescriptor();
		}
	}

	public ImageDescriptor getLoadingImageDescriptor() {
		// With no loading descriptor given, the bundled wait icon is used.
		if (this.loadingImageDescriptor == null) {
			return Activator.imageDescriptorFromPlugin("com.tallarix.rice.dashboardsuite", "/icons/internet_wait_16.png");
		} else {
			return this.loadingImageDescriptor;
		}
	}

	public String getImageLocation() {
		return imageLocation;
	}
	
}
