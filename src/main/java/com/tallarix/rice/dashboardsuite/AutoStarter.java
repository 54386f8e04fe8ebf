package com.tallarix.rice.dashboardsuite;

import org.eclipse.ui.PlatformUI;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleEvent;
import org.osgi.framework.BundleListener;

/**
 * Starts the bundles named under the autoStart extension point that resolve after
 * Activator.autoStartRest has run, such as bundles installed while the workbench runs.
 */
public class AutoStarter implements BundleListener {

	public void start(BundleContext context) {
		context.addBundleListener(this);
	}

	public void stop(BundleContext context) {
		context.removeBundleListener(this);
	}

	/**
	 * Before the workbench runs, the start-up job of the Activator does this work.
	 */
	public void bundleChanged(BundleEvent event) {
		if (event.getType() == BundleEvent.RESOLVED && PlatformUI.isWorkbenchRunning()
				&& Activator.getDefault() != null) {
			Activator.getDefault().autoStartRest();
		}
	}
}
