package com.tallarix.rice.dashboardsuite.tree;

import com.tallarix.common.connection.ConnectionManager;
import com.tallarix.common.connection.ConnectionSettings;
import com.tallarix.common.connection.IUpdateableConnectable;
import com.tallarix.rice.dashboardsuite.Activator;
import com.tallarix.rice.dashboardsuite.advanced.tree.TreeObjectWrapper;
import com.tallarix.rice.dashboardsuite.identifiable.IIdentifiableObject;
import com.tallarix.rice.dashboardsuite.identifiable.IdentifiableObjectRegistryFactory;
import com.tallarix.rice.dashboardsuite.util.IDisconnectableObject;
import com.tallarix.rice.fileaccess.stores.PreferenceStoreLocatorFactory;
import com.tallarix.rice.fileaccess.utils.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.XMLMemento;
import org.osgi.framework.ServiceReference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A manager of a set of ProductTreeObjects. Their storage is managed within
 * this class from modification through restoration.
 */
public class ProductTreeManager {

	/**
	 * Property name for the flag indicating the automatic connection
	 * preference has been set.
	 */
	public static final String PROP_AUTO_CONNECT_PREFERENCES_SET = "autoConnectPreferencesSet";

	/**
	 * Property name for the automatic connection preference.
	 */
	public static final String PROP_AUTO_CONNECT = "autoConnect";
	
	
	/**
	 * Property name for grouping similar devices
	 */
	public static final String PROP_GROUP_SIMILAR_DEVICES = "groupByCategory";
	
	/**
	 * Alternative root element for services.
	 */
	public static final String CATEGORY_SERVICES = "Services";

	/**
	 * Logger for this class.
	 */
	private static Logger cat = LoggerFactory.getLogger(ProductTreeManager.class);

	/**
	 * Comparator to assist with the sorting of the connection settings.
	 */
	private static ConnectableTreeObjectComparator comparator;

	/**
	 * The preference store containing the information about the auto connect
	 * preference.
	 */
	private IPreferenceStore prefStore;

	/**
	 * A mutex object to avoid a race condition in the SLP updates.
	 */
	private Object networkRefreshMutex = new Object();
	
	/**
	 * Set only after a successful registration; dispose uses it to unregister the root.
	 */
	private ITreeRootService rootService;
	
	/**
	 * The root element of service connections.
	 */
	private TreeParent serviceRoot = null;

	/**
	 * Contains a copy of the XML text initially restored from the
	 * configuration file. Used to avoid unnecessary saves.
	 */
	private String restored = null;

	/**
	 * Flag to indicate that the state is currently being restored and that
	 * dirty events should not be raised.
	 */
	private boolean restoring = false;

	/**
	 * When shutting down, we now will stop saving the state of the tree.
	 */
	private boolean stopSaving = false;
	
	/**
	 * If a save is requested while a restore is going on, schedule a new save after the restore.
	 */
	private boolean saveAfterRestore = false;

	/**
	 * The property change listener for events coming from the preference
	 * store. We use this to deal with situations where the preferences
	 * change.
	 */
	private IPropertyChangeListener pListener = new IPropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent event) {
			// Only the auto-connect key triggers work; other preference changes are ignored here.
			if (PROP_AUTO_CONNECT.equals(event.getProperty())) {
				refreshAutoConnect();
			}
		}
	};
	
	/**
	 * A factory for creating tree objects from the extension point.
	 */
	private CSTreeObjectElementFactory extensionTreeFactory;
	
	/**
	 * The root element of the general CS connection factory.
	 */
	private ProductTreeRoot productTreeRoot;
	
	/**
	 * Controls and monitors the thread that checks the network.
	 */
	private Thread networkMonitorThread;
	
	/**
	 * Controls whether or not slp connections should be monitored by the network refresh thread.
	 */
	private boolean monitorNetwork = true;
	
	/**
	 * Whether this manager has been disposed.
	 */
	private boolean isDisposed = false;

	/**
	 * The number of milliseconds to delay between checks with SLP concerning
	 * the discovered services.
	 */
	public static int NETWORK_REFRESH_DELAY = 10000;

	/**
	 * Constructor.
	 * 
	 * @param monitorNetwork
	 *            Determines whether the network service discovery monitored
	 */
	public ProductTreeManager(boolean monitorNetwork) {
		this.monitorNetwork = monitorNetwork;
		// Connect to the static factory.
		extensionTreeFactory = new CSTreeObjectElementFactory();
		// Create a comparator to sort the elements contained in this list.
		comparator = ConnectableTreeObjectComparator.getDefault();
		// prefStore is still null here, so isAutoConnect returns true; the stored value is applied
		// later through refreshPrefStore in init.
		productTreeRoot = new ProductTreeRoot(comparator, isAutoConnect());
		productTreeRoot
				.addTreeObjectListener(new ITreeParentListener() {
					public void treeObjectUpdated(final TreeObject obj) {
					}

					public void treeObjectClosed(final TreeObject obj) {
					}

					public void replaceTreeObject(final TreeObject existingNode,
						final TreeObject newNode) {
					}
	
					public void treeObjectAdded(final TreeParent parent,
						final TreeObject newNode) {
						
					}
	
					// Removal is the only tree event that triggers a save check.
					public void treeObjectRemoved(final TreeParent parent,
						final TreeObject removedNode) {
						// If a node is removed, either due to removal of a
						// network/
						// recorded product, then we should dirty this file.
						validateFile();
					}

					public void treeChildrenCleared(final TreeParent parent) {
					}
				});
		// Listen for workbench events to know when to save state.
		Activator.getDefault().getWorkbench().addWorkbenchListener(new IWorkbenchListener(){
			public void postShutdown(IWorkbench workbench){}

			public boolean preShutdown(IWorkbench workbench, boolean forced)
			{
				// stopSaving is cleared so this final save always runs, then set so no later save
				// during shutdown writes the file. Returning true never vetoes shutdown.
				stopSaving = false;
				saveState();
				stopSaving = true;
				return true;
			}			
		});
		// The root is registered before init restores it, so it is visible but empty until init
		// runs.
		registerRoot();
	}
	
	/**
	 * Performs the initialization work for this class.
	 */
	public void init() {
		// The preference store is set before the restore, and the network monitor starts last, so
		// discovered devices are merged into the restored tree.
		refreshPrefStore();
		restore();
		startNetworkMonitor();
	}

	/**
	 * If no ITreeRootService is available yet, nothing is registered and dispose will not try to
	 * unregister.
	 */
	public void registerRoot() {
		ServiceReference<ITreeRootService> ref = Activator.getBundleContext()
				.getServiceReference(ITreeRootService.class);
		if (ref != null) {
			ITreeRootService rootService = Activator.getBundleContext()
					.getService(ref);
			if (rootService != null) {
				rootService.registerTreeRoot(getProductTreeRoot());
				this.rootService = rootService;
			}
		}
	}
	
	public void validateFile(){
		// && binds tighter than ||, so this reads: restoring, or (the root is not restoring and is
		// dirty). A save during a restore is deferred by saveState.
		if (restoring || !productTreeRoot.isRestoringState() &&
			productTreeRoot.getDirtyState() != 0){
			XMLMemento memento = saveStateToMemento();
			if (restored != null && restored.equals(memento)){
				return;
			}
			saveState(memento);
		}
	}

	/**
	 * All children are written under one "ConnectionSettingsTree" root as treeElement entries.
	 */
	protected XMLMemento saveStateToMemento() {
		XMLMemento memento = XMLMemento
				.createWriteRoot("ConnectionSettingsTree");
		
		productTreeRoot.saveState(memento);
		return memento;
	}
	
	/**
	 * Saves the state of the settings manager.
	 */
	public void saveState() {
		// During a restore this overload drops the request; it does not set saveAfterRestore.
		if (restoring) return;
		saveState(saveStateToMemento());
	}

	public void saveState(XMLMemento memento) {
		// After shutdown has saved, every later save is ignored.
		if (stopSaving) return;
		if (restoring){
			// restore() runs saveState() once it finishes.
			saveAfterRestore = true;
			return;
		}
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			OutputStreamWriter writer = new OutputStreamWriter(baos,
					"UTF-8");
			memento.save(writer);
			writer.close();
			// The memento is turned into text first so it can be compared with the last restored
			// or saved content; identical text skips the write.
			String str = baos.toString("UTF-8");
			// Avoid writing the file again if it hasn't changed.
			if (str.equals(restored)){
				return;
			}
			try (OutputStream os = IOUtils.openOutputStreamSafeUserPlugin(
							"connections/connections.xml", Activator
									.getDefault())) {
				os.write(baos.toByteArray());
			}
			// Updated only after a successful write, so a failed write is attempted again on the
			// next save.
			restored = str;
			productTreeRoot.markClean();
		} catch (IOException e) {
			cat.error("Unable to save connections", e);
		}
	}

	/**
	 * Determines the settings to restore.
	 */
	private void restore() {
		// memento stays null when the file is missing or unreadable; restore(null) still applies
		// the grouping preference.
		XMLMemento memento = null;
		try (InputStream is = IOUtils.openInputStreamSafeUserPlugin(
					"connections/connections.xml", Activator.getDefault())) {
			if (is != null) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] inBytes = new byte[1024];
				int read = 0;
				// read returns -1 at end of stream, which ends the loop; a read of 0 bytes simply
				// loops again.
				while (read >= 0) {
					read = is.read(inBytes);
					if (read > 0) {
						baos.write(inBytes, 0, read);
					}
				}
				String str = new String(baos.toByteArray(), "UTF-8");
				// Kept as the baseline so an unchanged tree is not rewritten by saveState.
				restored = str;
				Reader reader = new StringReader(str);
				memento = XMLMemento.createReadRoot(reader);
				reader.close();
			}
		} catch (IOException e) {
			cat.error("Unable to restore connections (cannot open file)", e);
		} catch (WorkbenchException ex) {
			cat.error("Unable to restore connections (cannot read file)", ex);
		}

		restore(memento);
	}

	/**
	 * Restores the state from an XMLMemento.
	 * 
	 * @param memento Memento of the file.
	 */
	private void restore(XMLMemento memento) {
		
		// Suppresses saves triggered by the restore itself; requests made meanwhile set
		// saveAfterRestore.
		restoring = true;
		
		// By default we want to group incoming connections by category
		IPreferenceStore prefStore = PreferenceStoreLocatorFactory.getLocator().getUserPreferenceStore();
		boolean groupSimilar = prefStore.getBoolean(PROP_GROUP_SIMILAR_DEVICES);
		// When the grouping preference was never set, grouping defaults to on;
		// setGroupedByCategory then stores both keys, so the default becomes the saved value.
		if(prefStore.getBoolean("groupByCategoryPreferencesSet") == false) {
			groupSimilar = true;
		}
		setGroupedByCategory(groupSimilar);
		
		if (memento != null){
			// Restore the data from the memento.
			productTreeRoot.restoreState(memento);
		}
		
		restoring = false;
		
		// A save requested during the restore runs now, against the restored tree.
		if (saveAfterRestore) {
			saveState();
		}
	}

	/**
	 * Adds a set of connection settings to the list being observed. This list
	 * can either be existing or new products, and the full routine to resolve
	 * this is actually quite complex.
	 * 
	 * @param connectionSettings
	 *            the ConnectionSettings to add into this tree.
	 * @param connect
	 *            true if the tree object created should look up the settings
	 *            if available and light the connection that is soon to be
	 *            created.
	 * @return the TreeObject created around the given settings.
	 */
	public synchronized TreeObject addProduct(
			final ConnectionSettings connectionSettings, boolean connect) {
		// Null settings give null, which makes addProduct(ConnectionSettings) return false.
		if (null == connectionSettings) {
			return null;
		}
		// Ensure there are no instances where multiple nodes in the tree have
		// the same settings.
		ProductTreeRoot tr = (ProductTreeRoot)getProductTreeRoot();
		TreeObject[] objs = tr.getChildren();
		// Matching uses "node-id". An equal ID updates the existing node; settings are compared
		// with getHasSameSettings only when both sides lack an ID. New settings that have an ID
		// never match a node without one.
		String newUnique = connectionSettings
				.getSetting("node-id");
		if (objs != null) {
			for (int i = 0; i < objs.length; i++) {
				IConnectableTreeObject icto = (IConnectableTreeObject) objs[i]
						.getAdapter(IConnectableTreeObject.class);
				if (icto != null) {
					String existUnique = icto.getConnectionSettings()
							.getSetting("node-id");
					if (newUnique != null){
						if (newUnique.equals(existUnique)) {
							// We may need to upgrade the node here, make sure to let
							// it know about the new settings.
							IUpdateableConnectable update = (IUpdateableConnectable) objs[i]
									.getAdapter(IUpdateableConnectable.class);
							// Falls back to a direct cast when the adapter lookup yields nothing.
							if (update == null && objs[i] instanceof IUpdateableConnectable){
								update = (IUpdateableConnectable) objs[i];
							}
							if (update != null) {
								update.updateConnectionSettings(connectionSettings);
							}
							// Connects only when asked and not already connected; an existing
							// match returns without a save check.
							if (connect) {
								IDisconnectableObject disconnectable = (IDisconnectableObject) objs[i]
										.getAdapter(IDisconnectableObject.class);
								if (disconnectable != null 
										&& disconnectable.isConnected() == false) {
									disconnectable.connect();
								}
							}
							return objs[i];
						}	
					}
					else if (newUnique == null && existUnique == null && icto
							.getConnectionSettings().getHasSameSettings(
									connectionSettings)) {
						return objs[i];
					}
				}
			}
		}

		try {
			// A second lookup by node-id through the root; a hit is returned without creating a
			// new node.
			TreeObject contained = tr.nodeWithIDPresent(connectionSettings.getSetting("node-id"));
			if (contained != null){				
				return contained;
			}
			TreeObject treeObj = extensionTreeFactory
					.createTreeElement(connectionSettings);
			if (treeObj != null) {
				// Check to see if we need to wrap it.
				if (treeObj.getParent() != null
						&& treeObj.getParent() != productTreeRoot) {
					treeObj = new TreeObjectWrapper(treeObj);
				}
				
				if (treeObj.getParent() == null) {
					productTreeRoot.addChild(treeObj);
				}

				if (connect) {
					IDisconnectableObject disconnectable = (IDisconnectableObject) treeObj
							.getAdapter(IDisconnectableObject.class);
					if (disconnectable != null 
							&& disconnectable.isConnected() == false) {
						disconnectable.connect();
					}
				}
			}
			// Runs even when the factory returned null.
			validateFile();
			return treeObj;
		} catch (RuntimeException ex) {
			// Runtime failures are logged and turned into a null result.
			cat.error("Exception creating tree object", ex);
		}
		return null;
	}

	/**
	 * Looks up the IIdentifiableObject and attempts to remove it out of the
	 * tree.
	 * 
	 * @param primaryID
	 *            a String member variable.
	 * @return a boolean value if the object was found and removed.
	 */
	public boolean removeProduct(final String primaryID) {
		IIdentifiableObject obj = IdentifiableObjectRegistryFactory
				.getIdentifiableObjectRegistry().findIdentifiableObject(primaryID);
		if (obj != null) {
			Object selObj = obj.getObject();
			if (selObj instanceof IAdaptable) {
				IAdaptable adaptable = (IAdaptable) selObj;
				// Only objects that adapt to IRemovableTreeObject are closed; anything else
				// returns false.
				IRemovableTreeObject rto = (IRemovableTreeObject) adaptable
						.getAdapter(IRemovableTreeObject.class);
				if (rto != null) {
					// TreeObjects are handled in the tree object's close()
					// method, if it's not a wrapper.
					if (selObj instanceof TreeObjectWrapper)
						((TreeObjectWrapper) selObj).close();
					else rto.close();
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Adds a set of connection settings to the list being observed. This list
	 * can either be existing or new products, and the full routine to resolve
	 * this is actually quite complex.
	 * 
	 * @param connectionSettings
	 *            the ConnectionSettings to add into this tree.
	 * @return true if the settings were added fully, false otherwise.
	 */
	public boolean addProduct(final ConnectionSettings connectionSettings) {
		TreeObject treeObj = addProduct(connectionSettings, true);
		if (treeObj != null) {
			return true;
		}
		return false;
	}

	public TreeParent getProductTreeRoot() {
		return productTreeRoot;
	}
	
	public TreeParent getProductTreeRoot(String category){
		if (CATEGORY_SERVICES.equals(category)){
			// Created on first request and reused; any other category, including null, maps to
			// productTreeRoot.
			if (serviceRoot == null){
				serviceRoot = new ServicesTreeObject(getProductTreeRoot());
			}
			return serviceRoot;
		}
		else{
			return productTreeRoot;
		}
	}

	public void setMonitorNetwork(boolean shouldMonitorNetwork) {
		this.monitorNetwork = shouldMonitorNetwork;
	}
	
	public void startNetworkMonitor() {
		// The loop ends only once isDisposed is set; the interrupt from dispose cuts the sleep
		// short, and the swallowed InterruptedException leads straight back to the flag check.
		// NETWORK_REFRESH_DELAY is read on every pass (default 10000 ms = 10 s).
		networkMonitorThread = new Thread(new Runnable() {
			public void run() {
				while (isDisposed != true) {
					try {
						if (monitorNetwork) {
							// Refresh the network contributions.
							refreshFromNetwork();
						}
						// Wait again and again.
						Thread.sleep(NETWORK_REFRESH_DELAY);
					}
					catch (InterruptedException e) {
					}
					catch (Exception any) {
						cat.error("Error adding connected products.", any);
					}
				}
			}
		}, "SLP Refresh Thread");
		// A daemon thread does not keep the JVM alive.
		networkMonitorThread.setDaemon(true);
		networkMonitorThread.start();
	}
	
	public void dispose() {
		isDisposed = true;
		try {
			// The thread field is null if the monitor never started; that exception is swallowed
			// so unregistering still happens.
			networkMonitorThread.interrupt();
		}
		catch (Exception err) {
			
		}
		if(rootService != null && productTreeRoot != null) {
			rootService.unregisterTreeRoot(productTreeRoot);
		}
	}
	
	/**
	 * Looks up the published services associated with the request.
	 */
	public void refreshFromNetwork() {
		// Serializes whole refresh passes; addProduct is additionally synchronized on this
		// manager.
		synchronized (networkRefreshMutex) {
			List<ConnectionSettings> list = ConnectionManager.getDefault()
					.getAutomaticConnections().getConnections(true);

			// Entries already in the tree are taken out first, so only new discoveries reach
			// addProduct, with connect false.
			removeExistingConnections(list);
			
			Iterator<ConnectionSettings> it = list.iterator();
			// Disposal is checked per entry, so a dispose stops adding partway through the list.
			while (!isDisposed && it.hasNext()) {
				ConnectionSettings cs = it.next();
				addProduct(cs, false);
			}
		}
	}

	/**
	 * Removes any existing connections that are found in the given list from
	 * the given list. This allow us to make sure that we don't add duplicate
	 * automatic connections.
	 * 
	 * @param foundSettings
	 *            a List of ConnectionSettings unique to this list.
	 */
	private void removeExistingConnections(
			final List<ConnectionSettings> foundSettings) {
		TreeObject[] children = productTreeRoot.getChildren();
		if (children != null) {
			for (TreeObject child : children) {
				IConnectableTreeObject cTreeObj = (IConnectableTreeObject) child
						.getAdapter(IConnectableTreeObject.class);
				if (cTreeObj != null) {
					ConnectionSettings cs = cTreeObj.getConnectionSettings();
					// Only SLP-discovered nodes are matched here; other nodes are left to the
					// duplicate check in addProduct.
					if (cs != null
							&& "SLP".equals(cs
									.getDiscoveryType())) {
						ConnectionSettings discovered = findInList(
								foundSettings, cs);
						if (discovered != null) {
							foundSettings.remove(discovered);
							// We may need to upgrade the node here, make sure
							// to let it know about the new settings.
							IUpdateableConnectable update = (IUpdateableConnectable) child
									.getAdapter(IUpdateableConnectable.class);
							if (update == null
									&& child instanceof IUpdateableConnectable) {
								update = (IUpdateableConnectable) child;
							}
							if (update != null) {
								update.updateConnectionSettings(discovered);
							} else {
								// Without an updatable adapter only node-name is copied; the
								// display name is compared before and after so a change is fired
								// only when the visible name changed.
								String dispName = child.getDisplayName();
								cs
										.setPersistentSetting(
												"node-name",
												discovered
														.getSetting("node-name"));
								String newName = child.getDisplayName();
								if (newName != null && !newName.equals(dispName)) {
									child.fireChange(child);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Returns the identical entry in the list.
	 * 
	 * @param list
	 *            the List of possible ConnectionSettings to still be added.
	 * @param settings
	 *            the ConnectionSettings we are searching for.
	 * @return the New ConnectionSettings that contained the unique ID.
	 */
	private ConnectionSettings findInList(
			final List<ConnectionSettings> list, final ConnectionSettings settings) {
		for (ConnectionSettings otherSettings : list) {
			if (otherSettings.getSetting("node-id").equals(
					settings.getSetting("node-id"))) {
				return otherSettings;
			}
		}
		return null;
	}

	/**
	 * Searches the current list of devices for the given identification.
	 * 
	 * @param devices
	 *            an array of TreeObjects where each tree object we are
	 *            currently managing.
	 * @param nodeId
	 *            the Unique identifier to search for.
	 * @return the ConnectionSettings found within, or null if unable to find
	 *         it.
	 */
	public ConnectionSettings findInTree(final TreeObject[] devices,
			final String nodeId) {
		// A null ID or array gives null; null entries are skipped.
		if (nodeId == null || devices == null) {
			return null;
		}
		for (int j = 0; j < devices.length; j++) {
			if (devices[j] == null){
				continue;
			}
			TreeObject treeNode = devices[j];
			IConnectableTreeObject settingsProvider = (IConnectableTreeObject) treeNode
					.getAdapter(IConnectableTreeObject.class);
			if (settingsProvider != null) {
			    ConnectionSettings settings = settingsProvider
					    .getConnectionSettings();
			    
			    // Because nodeId is non-null, a node without a node-id never matches.
			    if (nodeId.equals(settings.getSetting("node-id"))) {
				    return settings;
			    }
			}
		}
		return null;
	}

	/**
	 * Returns true if we are categorizing the connections.
	 * 
	 * @return a member variable.
	 */
	public boolean isGroupedByCategory() {
		return comparator.isGroupByCategory();
	}

	/**
	 * Sets the condition of this list when we are grouping the connections by
	 * category.
	 * 
	 * @param groupByCategory
	 *            a boolean value if we should group items by product family
	 *            category.
	 */
	public void setGroupedByCategory(boolean groupByCategory) {
		// Preference storage.
		IPreferenceStore prefStore = PreferenceStoreLocatorFactory
				.getLocator().getUserPreferenceStore();
		prefStore.setValue(PROP_GROUP_SIMILAR_DEVICES,
				groupByCategory);
		
		// Marks the preference as set, so restore later reads the stored value instead of
		// defaulting to true.
		prefStore.setValue("groupByCategoryPreferencesSet", true);
		// The old value is captured before the comparator changes, for the property event.
		Boolean oldGroupByCat = comparator.isGroupByCategory();
		comparator.setGroupByCategory(groupByCategory);
		productTreeRoot.firePropertyChange(new PropertyChangeEvent(productTreeRoot,
				PROP_GROUP_SIMILAR_DEVICES, oldGroupByCat, comparator
						.isGroupByCategory()));
		productTreeRoot.refresh();
	}

	/**
	 * Attempts to reset this list using the latest stored values. This also
	 * could be considered a reset to the current default value.
	 */
	public void refreshAutoConnect() {
		setAutoConnect(isAutoConnect());
	}

	/**
	 * Returns true if this object should auto connect to the network at
	 * initialization.
	 * 
	 * @return a boolean member variable.
	 */
	public static boolean isDefaultAutoConnect() {
		IPreferenceStore prefStore = PreferenceStoreLocatorFactory
				.getLocator().getUserPreferenceStore();
		// This static variant reads the store on each call; no store, or a flag never set, yields
		// true.
		if (null == prefStore) {
			return true;
		}
		// The enable flag is false by default. If this object is
		// not set yet, return true.
		if (!prefStore
				.getBoolean(PROP_AUTO_CONNECT_PREFERENCES_SET)) {
			return true;
		}
		return prefStore.getBoolean(PROP_AUTO_CONNECT);
	}

	/**
	 * Returns true if this object should auto connect to the network at
	 * initialization.
	 * 
	 * @return a boolean member variable.
	 */
	public boolean isAutoConnect() {
		// Check to see if this is the initial set.
		if (null == prefStore) {
			// Before init sets the store, auto-connect reads as true.
			return true;
		}
		// The enable flag is false by default. If this object is
		// not set yet, return true.
		if (!prefStore
				.getBoolean(PROP_AUTO_CONNECT_PREFERENCES_SET)) {
			return true;
		}
		return prefStore.getBoolean(PROP_AUTO_CONNECT);
	}

	/**
	 * Sets the preference store, updating property change components as
	 * needed.
	 * 
	 * @param store
	 *            the IPreferenceStore to use within this object.
	 */
	protected void setPrefStore(
			final IPreferenceStore store) {
		if (prefStore != null) {
			// The listener moves from the old store to the new one, so only one store notifies
			// this manager.
			prefStore.removePropertyChangeListener(pListener);
		}
		prefStore = store;
		if (prefStore != null) {
			prefStore.addPropertyChangeListener(pListener);
		}
		// Reapplies the stored value to the tree root.
		refreshAutoConnect();
	}

	/**
	 * Refreshes the internally held preference store with the value contained
	 * from the preference store.
	 */
	public void refreshPrefStore() {
		setPrefStore(PreferenceStoreLocatorFactory.getLocator()
				.getUserPreferenceStore());
	}

	/**
	 * Sets the connected state of this object. A value of true indicates that
	 * this set of connections connect to all new network connections.
	 * 
	 * @param autoConnect
	 *            set to true to automatically connect to all new products
	 *            found on the network.
	 */
	public void setAutoConnect(final boolean autoConnect) {
		if (null == prefStore) {
			return;
		}
		// The value is written when it differs or was never set. The set flag is always written
		// afterwards, so the first call stores the current default.
		if (autoConnect != isAutoConnect() 
				|| prefStore.getBoolean(
						PROP_AUTO_CONNECT_PREFERENCES_SET) == false) {
			prefStore.setValue(PROP_AUTO_CONNECT, autoConnect);
		}
		prefStore.setValue(PROP_AUTO_CONNECT_PREFERENCES_SET, true);
		// Applied to the root even when the stored value did not change.
		productTreeRoot.setAutoConnect(autoConnect);
	}
}
