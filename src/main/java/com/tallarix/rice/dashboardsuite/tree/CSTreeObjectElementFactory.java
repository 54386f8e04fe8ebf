package com.tallarix.rice.dashboardsuite.tree;

import com.tallarix.common.connection.ConnectionSettings;
import com.tallarix.common.connection.IUpdateableConnectable;
import com.tallarix.common.connection.rice.util.ConnectionSettingsPersistable;
import com.tallarix.rice.dashboardsuite.advanced.tree.IdentifiableTreeObjectWrapper;
import com.tallarix.rice.dashboardsuite.identifiable.IIdentifiableObject;
import com.tallarix.rice.dashboardsuite.identifiable.IdentifiableObjectRegistryFactory;
import com.tallarix.rice.dashboardsuite.unknown.UnknownProductNodeFactory;
import com.tallarix.rice.dashboardsuite.util.CSTreeObjectFactoriesRegistry;
import com.tallarix.rice.dashboardsuite.util.IDisconnectableObject;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IElementFactory;
import org.eclipse.ui.IMemento;

/**
 * Element factory that rebuilds tree objects from persisted mementos or from ConnectionSettings.
 * It is registered under ID.
 */
public class CSTreeObjectElementFactory implements IElementFactory {

	/**
	 * ID of element factory
	 */
	public static final String ID = "com.tallarix.rice.dashboardsuite.tree.CSTreeObjectElementFactory"; //$NON-NLS-1$

	public static final String TAG_CONNECTION_SETTINGS = "connectionSettings"; //$NON-NLS-1$
	public static final String PERSIST_ATTRIB_RECONNECT = "reconnect"; //$NON-NLS-1$
	public static final String TAG_CAN_WRAP = "canWrap"; //$NON-NLS-1$

	/**
	 * When false, a settings object whose factory is an UnknownProductNodeFactory yields null
	 * instead of a placeholder object.
	 */
	private boolean allowUnknown = true;
	
	/**
	 * Volatile so that a closeFactory call on one thread is seen by creation calls running on
	 * other threads.
	 */
	private volatile boolean isClosed = false;

	/**
	 * Constructs this element factory.
	 * 
	 */
	public CSTreeObjectElementFactory() {
		this(true);
	}

	/**
	 * Constructs this element factory.
	 * 
	 * @param allowUnknown If false, unknown type objects are not created (i.e. null is returned for those objects).
	 * 
	 */
	public CSTreeObjectElementFactory(boolean allowUnknown) {
		this.allowUnknown = allowUnknown;
	}
	
	public void closeFactory() {
		// Once the factory is closed, importing of new objects will be blocked
		isClosed = true;
	}

	/**
	 * Creates a connectable tree object based on the provided ConnectionSettings.  The
	 * object is not connected before returning to the caller.  <p>
	 * The factory may attempt to "wrap" the object as well.<p>
	 * If the registry contains an object keyed by the ConnectionSettings
	 * <code>node-id</code> key, the wrapped object is returned.
	 * 
	 * @param settings the settings to use to create the object.
	 * @return the tree object
	 */
	public TreeObject createTreeElement(ConnectionSettings settings) {
		return createTreeElement(settings, true);
	}

	/**
	 * Creates a connectable tree object based on the provided ConnectionSettings.  The
	 * object is not connected before returning to the caller.  <p>
	 * The factory may attempt to "wrap" the object as well: if canWrap is true and the
	 * registry contains an object keyed by the ConnectionSettings
	 * <code>node-id</code> key, the wrapped object is returned.
	 * 
	 * @param settings the settings to use to create the object.
	 * @param canWrap if the object is allowed to be wrapped
	 * @return the tree object
	 */
	public TreeObject createTreeElement(ConnectionSettings settings, boolean canWrap) {

		if (isClosed) {
			// Once the factory is closed, importing of new objects is blocked
			return null;
		}

		// A "no-wrap" setting of exactly "true" overrides the caller, so a fresh object is built
		// instead of reusing a registered one.
		canWrap = canWrap && !"true".equals(settings.getSetting("no-wrap")); //$NON-NLS-1$ //$NON-NLS-2$

		if (canWrap) {
			if (settings != null && settings.hasSetting("node-id")) { //$NON-NLS-1$
				IIdentifiableObject existing = IdentifiableObjectRegistryFactory.getIdentifiableObjectRegistry().findIdentifiableObject(settings.getSetting("node-id")); //$NON-NLS-1$
				if (existing != null) {
					// Uses the registry entry's wrapped object, or the entry itself when it wraps
					// nothing.
					Object ident = existing.getObject();
					if (ident == null)
						ident = existing;
					if (ident instanceof IAdaptable) {
						IUpdateableConnectable update = (IUpdateableConnectable) ((IAdaptable) ident).getAdapter(IUpdateableConnectable.class);
						if (update != null) {
							// If the existing object rejects the new settings, it is not wrapped,
							// and a fresh object is built below.
							if (!update.updateConnectionSettings(settings))
								canWrap = false;
						}
					}
					if (canWrap) {
						return new IdentifiableTreeObjectWrapper(existing, null, false);
					}
				}
			}
		}

		try {
			TreeObject retObj = null;
			// A null factory and a CoreException from this lookup both end in a null result.
			ICSTreeObjectFactory tof = CSTreeObjectFactoriesRegistry.getDefault().getTreeObjectFactory(settings);
			if (tof != null) {
				if (allowUnknown || !(tof instanceof UnknownProductNodeFactory))
					retObj = tof.getTreeObject(settings);
			}
			//Update the framework elements we have, if the connection settings contain them
			CSTreeObjectFactoriesRegistry.getDefault().checkAndRegisterRepo(settings, retObj);
			return retObj;
		} catch (CoreException ce) {
			// No factory could be determined, no object is created
		}

		return null;
	}

	@Override
	public IAdaptable createElement(IMemento memento) {
		
		if (isClosed) {
			// Once the factory is closed, importing of new objects is blocked
			return null;
		}

		// An absent canWrap attribute is treated as true.
		Boolean canWrap = memento.getBoolean(TAG_CAN_WRAP);
		IMemento csMemento = memento.getChild(TAG_CONNECTION_SETTINGS);
		// Without a connectionSettings child nothing can be built, and null is returned.
		if (csMemento != null) {
			ConnectionSettingsPersistable cs = new ConnectionSettingsPersistable();
			cs.restoreState(csMemento);

			TreeObject retObj = createTreeElement(cs.getConnectionSettings(), canWrap == null || canWrap.booleanValue());

			if (retObj != null) {
				// Extra state is restored before the reconnect below, so connect() runs with the
				// restored state.
				IRestoreExtraData restore = (IRestoreExtraData) retObj.getAdapter(IRestoreExtraData.class);
				if (restore != null) {
					restore.restoreExtraState(memento);
				}

				// Only the exact string "true" reconnects. A missing attribute leaves the object
				// disconnected.
				boolean reconnect = Boolean.TRUE.toString().equals(memento.getString(PERSIST_ATTRIB_RECONNECT));
				if (reconnect && retObj instanceof IDisconnectableObject)
					((IDisconnectableObject) retObj).connect();
			}

			// Add any updated framework loaded by this connection settings or the
			// ones already present if an existing connection was found.
			CSTreeObjectFactoriesRegistry.getDefault().checkAndRegisterRepo(cs.getConnectionSettings(), retObj);
			
			return retObj;
		}

		return null;
	}
}
