package com.tallarix.rice.dashboardsuite;

import com.tallarix.common.connection.rice.SlpPreferenceStoreHandler;
import com.tallarix.common.connection.util.JavaInfoUtils;
import com.tallarix.common.connection.util.PeriodicQueueThread;
import com.tallarix.common.connection.util.QueueThread;
import com.tallarix.keys.core.controller.LicenseUtils;
import com.tallarix.keys.rice.DashBoardLicenseUtils;
import com.tallarix.rice.dashboardsuite.advanced.tree.TreeObjectWrapperAdapterFactory;
import com.tallarix.rice.dashboardsuite.tree.DefaultAdapterFactory;
import com.tallarix.rice.dashboardsuite.tree.IConnectableTreeObject;
import com.tallarix.rice.dashboardsuite.tree.IRemovableTreeObject;
import com.tallarix.rice.dashboardsuite.tree.ITreeRootService;
import com.tallarix.rice.dashboardsuite.tree.ProductTreeManager;
import com.tallarix.rice.dashboardsuite.tree.ProductTreeRoot;
import com.tallarix.rice.dashboardsuite.tree.TreeObject;
import com.tallarix.rice.dashboardsuite.tree.TreeRootService;
import com.tallarix.rice.dashboardsuite.util.ActivePartStack;

import java.util.Dictionary;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchMessages;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.ServiceRegistration;

/**
 * Bundle activator and shared instance. Observes the SLP preference store so the product tree
 * manager's network monitoring follows the auto-detect setting.
 */
public class Activator extends AbstractUIPlugin implements Observer {

	public static final String PLUGIN_ID = "com.tallarix.rice.dashboardsuite";

	public static final String PROP_BIG_FONTS = "bigfonts";
	public static final String PROP_AUTO_SAVE_APP_STATE = "autoSaveAppState";
	public static final String PROP_UNLOAD_ENABLED = "unloadingEnabled";
	public static final String PROP_LNF_MODE = "lnfmode";
	public static final String PROP_MEMORY_ALLOCATION = "availableMemory";

	// The shared instance
	private static Activator plugin;
	private IAdapterFactory adapterFactory = new DefaultAdapterFactory();
	// Wrappers of devices also adapt to the device's removable and connectable types, so that
	// their Remove and Connection Information popups are offered.
	private TreeObjectWrapperAdapterFactory productTreeWrap = new TreeObjectWrapperAdapterFactory(
			ProductTreeRoot.class, new Class<?>[] { IRemovableTreeObject.class,
					IConnectableTreeObject.class }) {
	};
	private ProductTreeManager productTreeManager;
	private ServiceRegistration<ProductTreeManager> ptServiceReg;
	private ITreeRootService treeRootService;
	private ServiceRegistration<ITreeRootService> treeRootServiceReg;
	private Map<IWorkbenchWindow, ActivePartStack> partStackMap = new HashMap<IWorkbenchWindow, ActivePartStack>();

	private AutoStarter autoStarter = new AutoStarter();
	private Object mutex = new Object();
	/**
	 * Loader queue sized 5 when JavaInfoUtils reports limited TCP connections, otherwise 25. The
	 * last argument is 60 * 1000 = 60000.
	 */
	private QueueThread initImageDescriptorThread = new QueueThread(
			"ImageDescriptor Loader", JavaInfoUtils.isLimitedTCPConnections()?5:25, true, 60*1000L);
	private PeriodicQueueThread imageDescriptorRetryThread = new PeriodicQueueThread(
			new QueueThread("ImageDescriptor Retry", 1, true));

	/**
	 * The constructor
	 */
	public Activator() {
		// Set in the constructor so getDefault works before start. stop clears it, and the init
		// job and the registration thread check it to skip work after shutdown.
		plugin = this;
	}

	public void start(BundleContext context) throws Exception {
		super.start(context);
		Platform.getAdapterManager().registerAdapters(adapterFactory,
				TreeObject.class);

		// Register Tree Root Service
		if (treeRootService == null) {
			treeRootService = new TreeRootService();
			treeRootServiceReg = context.registerService(
					ITreeRootService.class, treeRootService, null);
		}
		// A manager left from an earlier start is disposed and cleared, so getProductTreeManager
		// builds a fresh one.
		if (productTreeManager != null) {
			productTreeManager.dispose();
		}

		productTreeManager = null;

		productTreeWrap.register();

		updateStrings();

		/*
		 * Wait for the workbench to start before creating the product tree
		 * manager
		 */
		Job installStuff = new Job("Product Tree Initialization") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// Returns without work once stop has cleared the shared instance.
				if (plugin == null) {
					return Status.OK_STATUS;
				} else if (!PlatformUI.isWorkbenchRunning()) {
					// Reschedules with no delay, so the job keeps polling until the workbench is
					// running.
					this.schedule();
				} else {
					if (getDefault() != null) {
						autoStartRest();
						Activator.this.getProductTreeManager();
					}
				}
				return Status.OK_STATUS;
			}

		};
		installStuff.schedule();
		
		autoStarter.start(context);
	}

	/**
	 * Starts each bundle named by a "bundleid" attribute under this plugin's autoStart extension
	 * point. Only bundles that are RESOLVED or STARTING are started.
	 */
	public void autoStartRest() {
		/*
		 * Now lets start the other services
		 */
		IExtensionPoint ep = Platform.getExtensionRegistry()
				.getExtensionPoint(PLUGIN_ID + ".autoStart");
		IExtension[] extensions = ep.getExtensions();
		for (int i = 0; i < extensions.length; i++) {
			IConfigurationElement[] configElements = extensions[i]
					.getConfigurationElements();
			for (int j = 0; j < configElements.length; j++) {
				String bundleID = configElements[j].getAttribute("bundleid");
				Bundle bundle = Platform.getBundle(bundleID);
				if (bundle != null
						&& (bundle.getState() == Bundle.RESOLVED || bundle
								.getState() == Bundle.STARTING)) {
					// START_TRANSIENT does not persist the started state, so the framework will
					// not auto-start the bundle on the next launch.
					try {
						/*
						 * Start transiently.
						 */
						bundle.start(Bundle.START_TRANSIENT);
					} catch (BundleException e) {
						getLog().log(new Status(IStatus.ERROR, PLUGIN_ID, "Unable to start bundle: "
								+ bundle.getSymbolicName(), e));
					} catch (Exception e) {
						System.out.println("Unable to start bundle: "
								+ bundle.getSymbolicName());
					}
				} else if (bundle == null) {
					System.out.println("Unable to locate bundle: "
									+ configElements[j]
											.getAttribute("bundleid"));
				}

			}
		}

	}
	
	
	private boolean isAlive = true;

	
	private void updateStrings() {
		// Replaces a static workbench message, so every new-wizard selection page shows this text.
		WorkbenchMessages.NewWizardSelectionPage_description = "Select Equipment or Service Type to Add";
	}

	/**
	 * The shared instance is cleared first so the pending init job and the registration thread see
	 * getDefault() == null and do nothing.
	 */
	public void stop(BundleContext context) throws Exception {
		autoStarter.stop(context);
		plugin = null;
		if (treeRootService != null) {
			treeRootService = null;
			treeRootServiceReg.unregister();
			treeRootServiceReg = null;
		}

		super.stop(context);
		productTreeWrap.unregister();
		Platform.getAdapterManager().unregisterAdapters(adapterFactory);

		if (productTreeManager != null) {
			if (ptServiceReg != null) {
				ptServiceReg.unregister();
				ptServiceReg = null;
			}
			productTreeManager.dispose();

		}
		// Detached and cleared so preference changes stop reaching a stopped activator. A later
		// getProductTreeManager attaches again.
		if (handler != null) {
			handler.deleteObserver(this);
			handler = null;
		}
	}

	/**
	 * Creates one stack per window on first request. Entries stay in the map until removePartStack
	 * is called.
	 */
	public ActivePartStack getPartStack(IWorkbenchWindow window) {
		ActivePartStack stack = partStackMap.get(window);
		if (stack == null) {
			stack = new ActivePartStack(window);
			partStackMap.put(window, stack);
		}
		return stack;
	}

	public void removePartStack(IWorkbenchWindow window) {
		if (window == null) {
			return;
		}
		partStackMap.remove(window);
	}

	private SlpPreferenceStoreHandler handler;

	/**
	 * Returns the single manager, creating it under the mutex. init runs on a daemon thread, so
	 * the returned manager may not be initialized yet. The OSGi service is registered only after
	 * init finishes, and only if the plugin is still started.
	 */
	public ProductTreeManager getProductTreeManager() {
		synchronized (mutex) {
			if (handler == null) {
				handler = SlpPreferenceStoreHandler.getInstance();
				// Observe preference changes to update network monitoring.
				handler.addObserver(this);
			}
		}
		synchronized (mutex) {
			if (productTreeManager == null) {
				productTreeManager = new ProductTreeManager(
						handler.isAutoDetectEnabled());
				productTreeManager.refreshPrefStore();
				// The thread keeps its own reference: a restart of the bundle clears the field.
				final ProductTreeManager manager = productTreeManager;

				Thread separateThread = new Thread(new Runnable() {

					public void run() {
						manager.init();
						/*
						 * Now register the product tree manager as a service
						 */
						if (getDefault() == Activator.this) {
							ptServiceReg = getBundle().getBundleContext()
									.registerService(ProductTreeManager.class,
											manager, null);
						}
					}

				});
				separateThread.setName("Product Tree Root Restore");
				separateThread.setDaemon(true);
				separateThread.start();
			}
		}
		return productTreeManager;
	}

	public LicenseUtils getLicenseUtils() {
		return DashBoardLicenseUtils.getDefault();
	}

	/**
	 * Returns the shared instance
	 * 
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}

	/**
	 * Gets the bundle context for this bundle.
	 * <p>
	 * 
	 * @return the bundle context for this bundle or <code>null</code> if the
	 *         plug-in has not been started. Note that the bundle context is only
	 *         valid during the plug-in's active lifetime, in other words,
	 *         between the time the plug-in's <code>start</code> and
	 *         <code>stop</code> methods are invoked.
	 */
	public static BundleContext getBundleContext() {
		// Returns null once the plugin is stopped. The bundle is looked up by the same id as
		// PLUGIN_ID.
		if (getDefault() == null) {
			return null;
		}
		Bundle bundle = Platform
				.getBundle(PLUGIN_ID);
		if (bundle != null) {
			return bundle.getBundleContext();
		}
		return null;
	}

	/**
	 * Registers the given service in the bundle context of this bundle.
	 * <p>
	 * 
	 * @param clazz
	 *            The class under which the service can be located.
	 * @param service
	 *            The service property object for the service being registered.
	 * @param properties
	 *            The properties for this service.
	 * @return A ServiceRegistration object. This object is used to unregister
	 *         the service.
	 */
	public static ServiceRegistration registerService(String clazz,
			Object service, Dictionary properties) {
		// Returns null when the plugin is not started or no bundle context is available.
		if (getDefault() == null) {
			return null;
		}
		BundleContext ctx = getBundleContext();
		if (ctx != null) {
			return ctx.registerService(clazz, service, properties);
		}
		return null;
	}

	/**
	 * Returns an image descriptor for the image file at the given plug-in
	 * relative path
	 * 
	 * @param path
	 *            the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}

	/**
	 * Called by the preference handler. Changes are ignored until the manager exists, since the
	 * manager's constructor takes the current auto-detect value.
	 */
	public void update(Observable o, Object arg) {
		if (productTreeManager == null) {
			return;
		}
		productTreeManager.setMonitorNetwork(handler.isAutoDetectEnabled());
	}

	public QueueThread getImageDescriptorLoader() {
		return initImageDescriptorThread;
	}
	public PeriodicQueueThread getImageRetryThread() {
		return imageDescriptorRetryThread;
	}


	
	/**
	 * Returns the same queue as getImageDescriptorLoader, so XML loading and image loading share
	 * its threads.
	 */
	public QueueThread getXMLLoader() {
		return initImageDescriptorThread;
	}	

}
