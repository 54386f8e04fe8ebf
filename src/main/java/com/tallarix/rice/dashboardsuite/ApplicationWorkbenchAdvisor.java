package com.tallarix.rice.dashboardsuite;

import com.tallarix.rice.dashboardsuite.system.DBEclipseWindowManager;
import com.tallarix.rice.dashboardsuite.system.IWindowManager;
import com.tallarix.rice.dashboardsuite.util.FileExtensionHandlerRegistry;
import com.tallarix.rice.dashboardsuite.util.IFileExtensionHandler;
import com.tallarix.rice.dashboardsuite.util.PropertyUtils;
import com.tallarix.rice.dashboardsuite.util.TreeObjectSaveable;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Queue;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.IWorkbenchPreferenceConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.eclipse.ui.contexts.IContextService;
import org.osgi.framework.Bundle;

/**
 * This workbench advisor creates the window advisor, and specifies
 * the perspective id for the initial window.
 */
public class ApplicationWorkbenchAdvisor extends WorkbenchAdvisor {

	/**
	 * Supports dealing with file open events
	 */
	private static Queue<String> files = new LinkedList<String>();


	/**
	 * Notify this workbench that a file should be opened.
	 *
	 * @param file the file to open in this workbench window.
	 */
	public static void requestFileOpen(String file) {
		// Callers may be on any thread, so the queue is only touched under its own lock. Off the
		// UI thread Display.getCurrent() is null and the check is rerouted below.
		synchronized (files) {
			files.add(file);
		}
		checkAndOpenFiles(Display.getCurrent());
	}

	/**
	 * Checks and opens files in the files queue.
	 *
	 * When the workbench is not yet running or is not ready to open a new file,
	 * this method returns right away.
	 * If a shutdown is requested before the workbench is ready, the workbench is closed.
	 *
	 * @param display the display to run on
	 */
	protected static void checkAndOpenFiles(Display display) {
		// A disposed display can't run anything, so queued files stay where they are.
		if (display != null && display.isDisposed())
			return;
		if (display == null) {
			checkAndOpenFiles(Display.getDefault());
			return;
		}
		// Workbench and shell calls must run on the display's own thread. From any other thread
		// the check is re-posted there with asyncExec and this call returns.
		if (display != Display.getCurrent()) {
			display.asyncExec(new Runnable() {
				public void run() {
					checkAndOpenFiles(display);
				}
			});
			return;
		}

		// Until a window with an active page exists, files stay queued and eventLoopIdle retries
		// on every idle pass. A queued "shutdown" still closes the workbench, without saving
		// editors.
		if (!(PlatformUI.isWorkbenchRunning() && PlatformUI.getWorkbench() != null &&
				PlatformUI.getWorkbench().getActiveWorkbenchWindow() != null &&
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage() != null)) {
			boolean shutdownQueued;
			synchronized (files) {
				shutdownQueued = files.contains("shutdown");
			}
			if (PlatformUI.isWorkbenchRunning() && PlatformUI.getWorkbench() != null
					&& shutdownQueued) {
				// Shutdown requested
				PlatformUI.getWorkbench().close();
			}
			return;
		}
		// Drains the queue, holding the lock only for each remove so handlers run unlocked and
		// other threads can keep adding files.
		while (true) {
			String file = null;
			synchronized (files) {
				if (files.isEmpty())
					return;
				file = files.remove();
			}
			// "shutdown" is a sentinel, not a file. Editors are saved without prompting, then the
			// workbench closes and any later queued entries are left unopened.
			if ("shutdown".equals(file)) {
				IWorkbenchWindow[] wws = PlatformUI.getWorkbench().getWorkbenchWindows();
				if (wws != null)
					for (IWorkbenchWindow w : wws) {
						if (w.getActivePage() != null)
							w.getActivePage().saveAllEditors(false);
					}
				PlatformUI.getWorkbench().close();
				return;
			}
			// Names with no dot, or only a leading one such as ".cfg" (index 0), have no extension
			// and are skipped.
			if (file == null || file.lastIndexOf('.') <= 0)
				continue;

			// The extension is lower-cased for lookup, so "Show.GRID" maps to "grid".
			String ext = file.substring(file.lastIndexOf('.') + 1).toLowerCase();
			try {
				IFileExtensionHandler handler = FileExtensionHandlerRegistry.getDefault().getListener(ext);
				// The window is only restored and raised when a handler exists and reports a
				// successful open.
				if (handler == null || !handler.openFile(file))
					continue;
				Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
				if (!shell.isDisposed()) {
					if (shell.getMinimized())
						shell.setMinimized(false);
					shell.setActive();
				}
			} catch (CoreException e) {
				// Ignore and move on to the next queued file
			}
		}
	}


	/**
	 * DashBoard extends the standard eventLoopIdle(Display) method to
	 * support file open requests.  It will open requested files in the
	 * workbench.
	 */
	@Override
	public void eventLoopIdle(Display display) {
		// Exceptions are caught so a failed open can't break the idle loop.
		try {
			checkAndOpenFiles(display);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		super.eventLoopIdle(display);
	}
	/**
	 * Workbench configurer of this workbench advisor
	 */
    private IWorkbenchConfigurer config = null;

    /**
     * Id of the default perspective to be loaded
     */
    public static final String PERSPECTIVE_ID = "com.tallarix.rice.dashboardsuite.perspectives.ConfigurablePerspective";

    /**
     * DashBoard Workbench advisor checks for an expired beta and then
     * opens the windows through the configured window manager.
     */
    @Override
	public boolean openWindows() {

    	showIniUpdateFailedMessage();

		// Check for the beta expiration date
		if ("true".equals(System.getProperty("beta"))) {

			// Scan for the com.tallarix.rice.dashboardsuite.branding bundle
			Bundle brandingBundle = Platform.getBundle("com.tallarix.rice.dashboardsuite.branding");
	    	if (brandingBundle != null)
	    	{
	    		String timestamp = Platform.getResourceString(brandingBundle, "%creationTime");
	    		// Requires a date, " T" and an hour:minute time. The "yyyy-MM-dd" parse reads only
	    		// the leading date, so the time of day is dropped.
	    		if (timestamp != null && timestamp.matches("^\\d\\d\\d\\d\\Q-\\E\\d\\d\\Q-\\E\\d\\d\\Q T\\E\\d\\d\\Q:\\E\\d\\d$")) {
	    			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	    			try {
						Date parsed = sdf.parse(timestamp); //get the timestamp of the beta (parse it back as a date)
						long timeBetween = System.currentTimeMillis() - parsed.getTime();
						// 31 days is 2,678,400,000 ms. This is past int range, so the 1000L keeps
						// the product in long.
						if (timeBetween > 1000L * 60 * 60 * 24 * 31) // If the beta is older than 31 days
						{
							// Check to see if this is an internal beta
							boolean internalBeta = false;
							BufferedReader reader = null;
							try
							{
								URL localURL = new URL("http://builds.example/dashboard/Beta/marker.txt");
								URLConnection connection = localURL.openConnection();
								// Connect waits at most 1 s. Any failure or other first line
								// counts as not internal, which falls through to the continue
								// prompt.
								connection.setConnectTimeout(1000);
								connection.connect();
								if (connection instanceof HttpURLConnection)
								{
									HttpURLConnection http = (HttpURLConnection)connection;
									if (http.getResponseCode() == HttpURLConnection.HTTP_OK)
									{
										reader = new BufferedReader(new InputStreamReader(http.getInputStream()));
										String line = reader.readLine();
										if (line != null && line.startsWith("DashBoard Internal Beta"))
										{
											internalBeta = true;
											// Nulled after closing so the finally block doesn't
											// close it a second time.
											reader.close();
											reader = null;
										}
									}
								}
							}
							catch (Exception e)
							{
								internalBeta = false;
							}
							finally
							{
								if (reader != null)
								{
									try
									{
										reader.close();
									}
									catch (Exception e)
									{
										// Do Nothing
									}
								}
							}

							// Prompt to inform the beta is expired and exit if an internal beta
							if (internalBeta)
							{
								MessageDialog.openError(null, "Beta Expired", "Your DashBoard Beta was built on "+SimpleDateFormat.getDateInstance(DateFormat.LONG).format(parsed)+" and has expired.  Please obtain an updated beta or release from http://builds.example/dashboard.");

								try {
									PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(new URL("http://builds.example/dashboard"));
								}
								catch (Exception e) {
								}
								// An internal beta can't continue past expiry. Others are asked
								// below and may go on.
								return false;
							}

							if (!MessageDialog.openQuestion(null, "Beta Expired", "Your DashBoard Beta was built on "+SimpleDateFormat.getDateInstance(DateFormat.LONG).format(parsed)+" and has expired.  You should check for an updated beta or release.\nWould you like to continue?"))
							{
								return false;
							}
						}
					} catch (ParseException e) {
					}
	    		}

	    	}
		}

	    // Notify the system of a new window manager
    	String alternateUI = PropertyUtils.getLaunchProperty("ui");
    	// A non-blank "ui" launch property picks a window manager whose launchid matches after
    	// trimming both sides.
    	if (alternateUI != null && alternateUI.trim().length() > 0)
    	{
    		IExtensionPoint ep = Platform.getExtensionRegistry().getExtensionPoint("com.tallarix.rice.dashboardsuite.WindowManager");

    		try
    		{
    			IExtension[] extensions = ep.getExtensions();
    			for (int i=0; i<extensions.length; i++)
    			{
    				IConfigurationElement[] configElements = extensions[i].getConfigurationElements();
    				for (int j=0; j<configElements.length; j++)
    				{
    					String launchID = configElements[j].getAttribute("launchid");
    					if (launchID != null && launchID.trim().equals(alternateUI.trim()))
    					{
    						String className = configElements[j].getAttribute("class");
    						if (className != null && !className.isEmpty())
    						{
    							Object obj = configElements[j].createExecutableExtension("class");

    							if (obj instanceof IWindowManager)
    							{
    								IWindowManager wm = (IWindowManager)obj;

	    							// Registered before it opens windows. If openWindows returns
	    							// false, the search goes on through later matches and then
	    							// falls back to the default manager.
	    							Activator.registerService(IWindowManager.class.getName(), wm, null);

	    							if (wm.openWindows(PlatformUI.getWorkbench())) {
		    							return true;
	    							}
    							}
    						}
    					}
    				}
    			}
    		}
    		catch (CoreException ex)
    		{
    			// A failure creating the extension aborts startup rather than falling back.
    			ex.printStackTrace();
    			return false;
    		}
    	}

    	DBEclipseWindowManager dbEWM = new DBEclipseWindowManager();
		Activator.registerService(IWindowManager.class.getName(), dbEWM, null);

    	return super.openWindows();
	}

	@Override
	public void postStartup() {
		Activator.registerService(IDashBoardStartedService.class.getName(), new IDashBoardStartedService() {
		}, null);

		// A display filter sees resizes of every shell, so any window resize marks the workbench
		// state for saving.
		Display.getCurrent().addFilter(SWT.Resize, new Listener() {

			@Override
			public void handleEvent(Event event) {
				windowStateChanged();
			}
		});
		super.postStartup();
	}

    public void windowStateChanged()
    {
		WorkbenchStateSaver.getSingleton().markSaveNeeded();
    }

	public ApplicationWorkbenchAdvisor() {

    }

    @Override
	public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
        return new ApplicationWorkbenchWindowAdvisor(configurer);
    }


    public String getInitialWindowPerspectiveId() {
        return PERSPECTIVE_ID;
    }



    /**
     * Make this WorkbenchAdvisor save it's state.
     */
	@Override
	public void initialize(IWorkbenchConfigurer configurer) {

		// Setup a listener for close
		configurer.getWorkbench().addWorkbenchListener(new IWorkbenchListener() {

			@Override
			public boolean preShutdown(IWorkbench workbench, boolean forced) {
				// Flag that a save all is in progress
				IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
				if (window != null)
				{
					// The flag is set for the save pass at shutdown. If shutdown is vetoed
					// elsewhere, the thread below clears it after 2 s because the workbench is
					// still running.
					TreeObjectSaveable.setSaveAllBeingCalled(true);

					Thread saveableRestoreThread = new Thread(new Runnable() {

						@Override
						public void run() {
							// Clear the flag after 2 seconds if the workbench is still running
							try {Thread.sleep(2000);} catch (InterruptedException e) {}
							if (PlatformUI.isWorkbenchRunning())
								TreeObjectSaveable.setSaveAllBeingCalled(false);
						}
					}, "Workbench close cancel check");
					// Daemon, so the 2 s sleep never delays JVM exit.
					saveableRestoreThread.setDaemon(true);
					saveableRestoreThread.start();
				}
				// This listener never vetoes shutdown.
				return true;
			}

			@Override
			public void postShutdown(IWorkbench workbench) {
				// Do Nothing
			}
		});

		this.config = configurer;

		// Standard save/restore is on only when the launch property yields exactly "true".
		configurer.setSaveAndRestore("true".equals(PropertyUtils.getLaunchProperty("workbench.defaultrestore","-layout")));		//	Enable/disable standard state saving/restoring

		// Use the non-traditional tab style
        PlatformUI.getPreferenceStore().setValue(IWorkbenchPreferenceConstants.SHOW_TRADITIONAL_STYLE_TABS, false);

        // Show progress on startup
        PlatformUI.getPreferenceStore().setValue(IWorkbenchPreferenceConstants.SHOW_PROGRESS_ON_STARTUP, true);

        // Set our command context to be active
        IContextService contextService = PlatformUI.getWorkbench().getService(IContextService.class);
        contextService.activateContext("com.tallarix.rice.dashboardsuite.dbcontext");

	}

	/**
	 * Null until initialize has run.
	 */
	protected IWorkbenchConfigurer getWorkbenchConfigurer() {
		return config;
	}

	/**
	 * Attempt to make sure that the user is notified if
	 * the DashBoard failed to update it's memory. This
	 * would happen if the user does not have permissions
	 * to write to the file DashBoard wants to update.
	 */
	private void showIniUpdateFailedMessage() {
		if (!MemoryPreferenceChecker.didIniUpdateSucceed())
			MessageDialog.openInformation(null, "Failed to update the memory", "An issue has occured while attempting to update the memory from preferences. " +
					"Consider elevating the user permissions to allow write access.");
	}

}
