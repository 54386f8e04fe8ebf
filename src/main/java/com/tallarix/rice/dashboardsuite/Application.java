/*
 * Equinox application entry point that prepares the platform, runs the workbench and maps its
 * return code to an exit code. start first checks memory settings, which can end the launch with a
 * restart before any display exists. It then logs the build id, creates the SWT display, installs
 * document-open, key and close filters, applies a theme, starts two infrastructure bundles and
 * sets up the AWT bridge on the display thread. The finally block syncs the AWT toolkit and
 * disposes the display whether the workbench run returned or threw.
 */
package com.tallarix.rice.dashboardsuite;

import com.tallarix.common.lnf.UIUtils;
import com.tallarix.common.lnf.rice.util.SafeSwingInvokeAndWait;
import com.tallarix.common.lnf.rice.util.integration.AwtEnvironment;
import com.tallarix.common.lnf.util.SerializableWrapper;
import com.tallarix.common.thememanager.ThemeManager;
import com.tallarix.common.thememanager.rcp.Theme;
import com.tallarix.rice.dashboardsuite.smpatch.SMWeavePatch;

import java.awt.Desktop;
import java.awt.Toolkit;
import java.net.URL;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.DeviceData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Application implements IApplication {

	private static Logger logger = LoggerFactory.getLogger(Application.class);

	private Display display;

	/**
	 * Starts a bundle only if it exists, is not a fragment (OSGi fragments cannot be started) and
	 * is RESOLVED or STARTING; ACTIVE or INSTALLED bundles are left alone, and a start failure is
	 * logged, not thrown.
	 */
	protected void startBundle(String bundleName) {
		Bundle bundle = Platform.getBundle(bundleName);
		if (bundle == null) {
			logger.warn("Unable to locate bundle: " + bundleName);
			return;
		}
		boolean isFragment = bundle.getHeaders().get(
				Constants.FRAGMENT_HOST) != null;
		if (!isFragment
				&& (bundle.getState() == Bundle.RESOLVED || bundle.getState() == Bundle.STARTING)) {
			try {
				bundle.start();
			} catch (Exception e) {
				logger.error("Exception starting bundle: " + bundleName, e);
			}
		}
	}

	public Object start(IApplicationContext context) throws Exception {

		/*
		 * Check is debugging is enabled and print out a debug message
		 */
		if (logger.isDebugEnabled()) {
			logger.debug("DashBoard started in debug mode");
		}

		/*
		 * Check the memory allocation flags and either prompt for a restart on
		 * Linux or restart the system.
		 */
		if (MemoryPreferenceChecker.checkIniAndPreferences()) {
			// Off Linux the new memory settings take effect through an immediate restart, returned
			// before a display is created; on Linux the launch continues and the user is warned
			// instead.
			if (!System.getProperty("os.name").toLowerCase().contains("linux")) {
				logger.info("Memory allocation preferences updated, restarting.");
				return IApplication.EXIT_RESTART;
			} else {
				logger.info("Memory allocation preferences updated, a restart is required.");
				MemoryPreferenceChecker.triggerDisplayRestartWarning();
			}
		}
		
		if (Platform.getOS().equals(Platform.OS_LINUX)) {
			/*
			 * Touch the Desktop class early on Linux
			 */
			Desktop.isDesktopSupported();
		}

		try {
			// A missing branding bundle or entry throws a NullPointerException here, and a missing
			// splash.buildId.text key makes setProperty throw; the catch logs either, so startup
			// continues.
			URL pluginPropertiesURL = Platform.getBundle(
					"com.tallarix.rice.dashboardsuite.branding")
					.getEntry("plugin.properties");
			Properties props = new Properties();
			props.load(pluginPropertiesURL.openStream());
			String dbBuild = props.getProperty("splash.buildId.text", null);
			System.setProperty("DashBoard.build", dbBuild);
			logger.info("Launching DashBoard "
					+ props.getProperty("splash.buildId.text", null) + "\n");
			logger.info("Max Memory: " + Runtime.getRuntime().maxMemory()
					+ " bytes");
		} catch (Exception ex) {
			logger.error("Unable to log DashBoard Version", ex);
		}
		System.setProperty("sun.awt.noerasebackground", "true");
		if ("true".equals(System.getProperty("resource.debug"))) {
			DeviceData data = new DeviceData();
			data.tracking = true;
			// With tracking on, the display records the SWT resources it allocates so the Sleak
			// window can list them.
			display = new Display(data);
			Sleak sleak = new Sleak();
			sleak.open();
		} else {
			display = PlatformUI.createDisplay();
		}
		// SWT.OpenDocument carries the requested file path in event.text.
		display.addListener(SWT.OpenDocument, new Listener() {

			public void handleEvent(Event event) {
				ApplicationWorkbenchAdvisor.requestFileOpen(event.text);
			}

		});

		// One controller instance filters both KeyDown and Traverse events.
		Listener listener = new KeyFilterEnablementController();
		display.addFilter(SWT.KeyDown, listener);
		display.addFilter(SWT.Traverse, listener);

		String activeThemeName = System.getProperty("theme.active", null);

		// Not all applications have this bundle
		if (Platform.getBundle("common.thememanager") != null
				&& activeThemeName != null) {
			try {
				// Theme failures are printed and ignored so startup continues.
				Theme activeTheme = ThemeManager
						.getInstalledTheme(activeThemeName);
				ThemeManager.getInstance().setActiveTheme(activeTheme);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (SMWeavePatch.isPatchNecessary()) {
			SMWeavePatch mgr = new SMWeavePatch();
			mgr.register();
		}

		/*
		 * Relying on p2 to manage bundles, the relying on felix scr for service
		 * registration.
		 */
		startBundle("org.eclipse.equinox.p2.reconciler.dropins");
		startBundle("org.apache.felix.scr");

		/*
		 * Initialize the AWT environment on the display thread.
		 */
		if (Display.getCurrent() == null) {
			// Display.getCurrent() is null off the UI thread, so the AWT environment is created
			// through syncExec, where getCurrent() yields this display.
			display.syncExec(new Runnable() {

				public void run() {
					AwtEnvironment.getInstance(Display.getCurrent());
				}
			});
		} else {
			AwtEnvironment.getInstance(Display.getCurrent());
		}

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// Runs on the Swing event thread, which owns the default icon and data flavor
				// setup.
				UIUtils.setDefaultIcon(new ImageIcon(Platform.getBundle(
						Activator.PLUGIN_ID).getEntry("icons/16x16-1.gif")));

				SerializableWrapper.installDataFlavor();
			}
		});

		try {
			// Suppresses workbench window close events while the workbench is
			// closing, and repeated closes of the same window within two seconds.
			display.addFilter(SWT.Close, new Listener() {

				// startTime and lastClosed hold the time and widget of the last close let through;
				// 0 means none is tracked. Example: a close of a window at t=1000 ms is recorded,
				// a second close of that same window at t=2500 is dropped (1500 < 2000), and one
				// at t=3200 passes and is recorded anew.
				long startTime = 0;
				Widget lastClosed = null;

				public void handleEvent(Event event) {
					if (PlatformUI.isWorkbenchRunning()
							&& PlatformUI.getWorkbench().isClosing()
							&& event.widget != null
							&& event.widget.getData() instanceof IWorkbenchWindow) {
						startTime = 0;
						// Vetoing the close and clearing the event type stops later listeners from
						// acting on it.
						event.doit = false;
						event.type = SWT.None;
					} else if (PlatformUI.isWorkbenchRunning()
							&& event.widget != null
							&& event.widget.getData() instanceof IWorkbenchWindow) {
						if (startTime > 0
								&& (System.currentTimeMillis() - startTime) < 2000
								&& lastClosed == event.widget) {
							event.doit = false;
							event.type = SWT.None;
						} else {
							startTime = System.currentTimeMillis();
							lastClosed = event.widget;
						}

					}
				}
			});
			// Blocks until the workbench exits; only RETURN_RESTART maps to a restart, every other
			// code to EXIT_OK.
			final int returnCode = PlatformUI.createAndRunWorkbench(display,
					new ApplicationWorkbenchAdvisor());
			if (returnCode == PlatformUI.RETURN_RESTART) {
				return IApplication.EXIT_RESTART;
			}
			return IApplication.EXIT_OK;
		} finally {
			if (Display.getCurrent() != null) {
				// Flushes pending AWT drawing before the display is disposed.
				SafeSwingInvokeAndWait.dispatch(new Runnable() {

					public void run() {
						Toolkit.getDefaultToolkit().sync();
					}
				});
			}

			// The display may already be disposed when the workbench ends, so disposal is guarded.
			if (display != null && !display.isDisposed()) {
				display.dispose();
			}
		}

	}

	public void stop() {
	}
}
