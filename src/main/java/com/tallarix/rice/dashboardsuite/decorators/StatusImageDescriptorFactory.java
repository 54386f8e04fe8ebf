package com.tallarix.rice.dashboardsuite.decorators;

import com.tallarix.rice.dashboardsuite.Activator;
import com.tallarix.rice.dashboardsuite.util.IStatusProvider;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Descriptor factory to handle status ImageDescriptors.
 * <p>
 * This class assumes the icons in the 
 * <code>/icons/status icons/status-&lt;color&gt;&lt;size suffix&gt;</code>
 * exist already. Status levels 0, 1, 2 and 4 map onto green, yellow, red
 * and orange; any other level maps onto gray.
 * 
 */
public class StatusImageDescriptorFactory extends ImageDescriptorFactory {

	/**
	 * Suffixes complete both the registry key and the file name. For example, status 1 at 8 pixels
	 * looks up "status-yellow-8.gif", and at 32 pixels "status-yellow.png".
	 */
	private static final String PIXELS_5_STR = "-5.png";
	private static final String PIXELS_12_STR = "-12.png";
	private static final String PIXELS_8_STR = "-8.gif";
	private static final String PIXELS_16_STR = "-16.png";
	private static final String PIXELS_32_STR = ".png";
	
	/**
	 * Set only after all 25 keys (5 colours by 5 suffixes) are registered. ImageRegistry rejects a
	 * second put of the same key, so initialize runs under the class lock and just once.
	 */
	public static volatile boolean isInitialized = false;
	
	private static synchronized void initialize() {
		if (isInitialized) return;
		initSize(PIXELS_5_STR);
		initSize(PIXELS_12_STR);
		initSize(PIXELS_8_STR);
		initSize(PIXELS_16_STR);
		initSize(PIXELS_32_STR);
		isInitialized = true;
	}
	
	/**
	 * Registers the five colours for one suffix, and each key equals the icon's file name. The
	 * registry creates and owns the images, so callers must not dispose them.
	 */
	private static void initSize(String pixelString) {
		Activator.getDefault().getImageRegistry().put("status-green" + pixelString, //$NON-NLS-1$
				AbstractUIPlugin.imageDescriptorFromPlugin("com.tallarix.rice.dashboardsuite", 
				"/icons/status icons/" + "status-green" + pixelString)); //$NON-NLS-1$ //$NON-NLS-2$
		Activator.getDefault().getImageRegistry().put("status-yellow" + pixelString, //$NON-NLS-1$
				AbstractUIPlugin.imageDescriptorFromPlugin("com.tallarix.rice.dashboardsuite", 
				"/icons/status icons/" + "status-yellow" + pixelString)); //$NON-NLS-1$ //$NON-NLS-2$
		Activator.getDefault().getImageRegistry().put("status-red" + pixelString, //$NON-NLS-1$
				AbstractUIPlugin.imageDescriptorFromPlugin("com.tallarix.rice.dashboardsuite", 
				"/icons/status icons/" + "status-red" + pixelString)); //$NON-NLS-1$ //$NON-NLS-2$
		Activator.getDefault().getImageRegistry().put("status-orange" + pixelString, //$NON-NLS-1$
				AbstractUIPlugin.imageDescriptorFromPlugin("com.tallarix.rice.dashboardsuite", 
				"/icons/status icons/" + "status-orange" + pixelString)); //$NON-NLS-1$ //$NON-NLS-2$
		Activator.getDefault().getImageRegistry().put("status-gray" + pixelString, //$NON-NLS-1$
				AbstractUIPlugin.imageDescriptorFromPlugin("com.tallarix.rice.dashboardsuite", 
				"/icons/status icons/" + "status-gray" + pixelString)); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	/**
	 * Gets the image based on <code>IStatusProvider</code>'s status level
	 * @param status Status level.  See enumeration <code>IStatusProvider</code>
	 * @param pixels Image size.  See image factory definition
	 * @return The image for this status or gray if the status level given is invalid
	 * @see {@link IStatusProvider}
	 */
	public static Image getImage(int status, int pixels) {
		// Before the plugin is active there is no registry, so null is returned and nothing is
		// registered.
		if (Activator.getDefault() == null) {
			return null;
		}
		if (!isInitialized) {
			initialize();
		}
		// A size other than 5, 8, 12, 16 or 32 leaves the suffix empty. A key such as
		// "status-green" alone is never registered, so the lookup returns null.
		String extendedStr = ""; //$NON-NLS-1$
		if (pixels == PIXELS_12) {
			extendedStr = PIXELS_12_STR; //$NON-NLS-1$
		} else if (pixels == PIXELS_16) {
			extendedStr = PIXELS_16_STR; //$NON-NLS-1$
		} else if (pixels == PIXELS_32) {
			extendedStr = PIXELS_32_STR; //$NON-NLS-1$
		} else if (pixels == PIXELS_5) {
			extendedStr = PIXELS_5_STR; //$NON-NLS-1$
		} else if (pixels == PIXELS_8) {
			extendedStr = PIXELS_8_STR; //$NON-NLS-1$
		}
		
		// Levels 0, 1, 2 and 4 give green, yellow, red and orange. Every other level, including
		// negatives, gives gray.
		switch (status) {
		case IStatusProvider.STATUS_GREEN:
			return Activator.getDefault().getImageRegistry().get("status-green" + extendedStr); //$NON-NLS-1$
		case IStatusProvider.STATUS_ORANGE:
			return Activator.getDefault().getImageRegistry().get("status-orange" + extendedStr); //$NON-NLS-1$
		case IStatusProvider.STATUS_RED:
			return Activator.getDefault().getImageRegistry().get("status-red" + extendedStr); //$NON-NLS-1$
		case IStatusProvider.STATUS_YELLOW:
			return Activator.getDefault().getImageRegistry().get("status-yellow" + extendedStr); //$NON-NLS-1$
		default:
			return Activator.getDefault().getImageRegistry().get("status-gray" + extendedStr); //$NON-NLS-1$
		}
	}
	
	/**
	 * Gets the image descriptor based on <code>IStatusProvider</code>'s status level
	 * @param status Status level.  See enumeration <code>IStatusProvider</code>
	 * @param pixels Image size.  See image factory definition
	 * @return The descriptor for this status or gray if the status level given is invalid
	 * @see {@link IStatusProvider}
	 */
	public static ImageDescriptor getDescriptor(int status, int pixels) {
		// Same lookup as getImage, but returns the descriptor so no Image is created here.
		if (Activator.getDefault() == null) {
			return null;
		}
		if (!isInitialized) {
			initialize();
		}
		
		String extendedStr = ""; //$NON-NLS-1$
		if (pixels == PIXELS_12) {
			extendedStr = PIXELS_12_STR; //$NON-NLS-1$
		} else if (pixels == PIXELS_16) {
			extendedStr = PIXELS_16_STR; //$NON-NLS-1$
		} else if (pixels == PIXELS_32) {
			extendedStr = PIXELS_32_STR; //$NON-NLS-1$
		} else if (pixels == PIXELS_5) {
			extendedStr = PIXELS_5_STR; //$NON-NLS-1$
		} else if (pixels == PIXELS_8) {
			extendedStr = PIXELS_8_STR; //$NON-NLS-1$
		}
		
		switch (status) {
		case IStatusProvider.STATUS_GREEN:
			return Activator.getDefault().getImageRegistry().getDescriptor("status-green" + extendedStr); //$NON-NLS-1$
		case IStatusProvider.STATUS_ORANGE:
			return Activator.getDefault().getImageRegistry().getDescriptor("status-orange" + extendedStr); //$NON-NLS-1$
		case IStatusProvider.STATUS_RED:
			return Activator.getDefault().getImageRegistry().getDescriptor("status-red" + extendedStr); //$NON-NLS-1$
		case IStatusProvider.STATUS_YELLOW:
			return Activator.getDefault().getImageRegistry().getDescriptor("status-yellow" + extendedStr); //$NON-NLS-1$
		default:
			return Activator.getDefault().getImageRegistry().getDescriptor("status-gray" + extendedStr); //$NON-NLS-1$
		}
	}
}
