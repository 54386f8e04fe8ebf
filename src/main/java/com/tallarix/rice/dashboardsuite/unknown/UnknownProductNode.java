/*
 * Represents a device of no recognised type as a status tree node whose only live state is a
 * connected flag, flipped by connect and disconnect and reported as green or gray status. The
 * constructor registers the node with an IdentifiableObjectListenerManager under its node-id, and
 * close unregisters it before notifying closed listeners, so the node can be looked up by id from
 * construction until it is closed. Names, category and identifier are read from the current
 * ConnectionSettings on every call. Because of this, updateConnectionSettings only needs to swap
 * the object and fire a change. saveState writes the settings and the connected flag under the
 * keys CSTreeObjectElementFactory reads.
 */
package com.tallarix.rice.dashboardsuite.unknown;

import com.tallarix.common.connection.ConnectionSettings;
import com.tallarix.common.connection.IUpdateableConnectable;
import com.tallarix.common.connection.rice.util.ConnectionSettingsPersistable;
import com.tallarix.rice.dashboardsuite.identifiable.IIdentifiableObject;
import com.tallarix.rice.dashboardsuite.identifiable.IIdentifiableObjectListener;
import com.tallarix.rice.dashboardsuite.identifiable.IdentifiableObjectListenerManager;
import com.tallarix.rice.dashboardsuite.tree.CSTreeObjectElementFactory;
import com.tallarix.rice.dashboardsuite.tree.IConnectableTreeObject;
import com.tallarix.rice.dashboardsuite.tree.StatusTreeObject;
import com.tallarix.rice.dashboardsuite.util.IDisconnectableObject;
import com.tallarix.rice.dashboardsuite.util.IImageDescriptorProvider;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * A tree node for a device of no known type. It is identified by the
 * <code>node-id</code> setting and is saved and restored through
 * {@link CSTreeObjectElementFactory}.
 */
public class UnknownProductNode extends StatusTreeObject implements IConnectableTreeObject, IDisconnectableObject,
		IIdentifiableObject, IUpdateableConnectable, IPersistableElement, IImageDescriptorProvider {

	/**
	 * Used as the category when node-category is absent, and as the display name when none of the
	 * three name settings is set.
	 */
	public static final String CATEGORY_UNKNOWN = "Unknown"; //$NON-NLS-1$

	private ConnectionSettings settings;
	/**
	 * A new node starts disconnected, so its status is gray with the message "Disconnected" until
	 * connect is called.
	 */
	private boolean connected = false;
	private IdentifiableObjectListenerManager idManager;

	/**
	 * Creates the node and registers it as an identifiable object.
	 * 
	 * @param settings the settings of the device.
	 */
	public UnknownProductNode(ConnectionSettings settings) {
		super();
		this.settings = settings;
		// Registration runs here, so anything that follows this node's id sees it as soon as it is
		// built; AdvancedTreeViewTest relies on this when a wrapper picks up a freshly created
		// device.
		idManager = new IdentifiableObjectListenerManager(this);
		idManager.registerObject();
	}

	/**
	 * Order of name attempts: node-name, address, node-id
	 */
	public String getDisplayName() {
		String name = settings.getSetting("node-name"); //$NON-NLS-1$
		if (name != null)
			return name;
		name = settings.getSetting("address"); //$NON-NLS-1$
		if (name != null)
			return name;
		name = settings.getSetting("node-id"); //$NON-NLS-1$
		if (name != null)
			return name;
		return CATEGORY_UNKNOWN;
	}

	public String getCategory() {
		String category = settings.getSetting("node-category"); //$NON-NLS-1$
		return category != null ? category : CATEGORY_UNKNOWN;
	}

	public ConnectionSettings getConnectionSettings() {
		return settings;
	}

	public boolean isAutoDetected() {
		// Uses equals on the literal, so a null discovery type yields false rather than throwing.
		return "SLP".equals(settings.getDiscoveryType()); //$NON-NLS-1$
	}

	public ImageDescriptor getImageDescriptor(int decorator) {
		// The decorator argument is ignored; every unknown device gets the same icon.
		return AbstractUIPlugin.imageDescriptorFromPlugin("com.tallarix.rice.dashboardsuite", "/icons/form_16.png"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/* === IRemovableTreeObject === */

	public void close() {
		// After this call, wrappers following this node's id fall back to a placeholder, as
		// AdvancedTreeViewTest checks right after close.
		idManager.unregisterObject();
		fireClosed(this);
	}

	public boolean isRemoveEnabled() {
		return true;
	}

	/* === IDisconnectableObject === */

	public boolean isConnected() {
		return connected;
	}

	/**
	 * Disconnect is offered only while connected.
	 */
	public boolean isDisconnectEnabled() {
		return connected;
	}

	public void connect() {
		setConnected(true);
	}

	public void disconnect() {
		setConnected(false);
	}

	private void setConnected(boolean connected) {
		// The guard makes repeated connect or disconnect calls no-ops, so no events fire when the
		// state does not change.
		if (this.connected != connected) {
			this.connected = connected;
			// The old value can be given as !connected because the guard guarantees that the state
			// just flipped.
			firePropertyChange(new PropertyChangeEvent(this, PROP_CONNECTION_STATE, !connected, connected));
			// The field is set before this line, so getStatus and getStatusMessage already report
			// the new state, for example green and "Connected" after connect.
			getStatusListenerManager().fireStatusChanged(this, getStatus(), getStatusMessage());
			fireChange(this);
		}
	}

	/* === IStatusProvider === */

	public int getStatus() {
		return connected ? STATUS_GREEN : STATUS_GRAY;
	}

	public String getStatusMessage() {
		return connected ? "Connected" : "Disconnected";
	}

	/* === IUpdateableConnectable === */

	public boolean updateConnectionSettings(ConnectionSettings settings) {
		// The settings are replaced as a whole. Display name, category and identifier are all
		// derived from them, and fireChange lets viewers redraw with the new values; the method
		// always reports success.
		this.settings = settings;
		fireChange(this);
		return true;
	}

	/* === IIdentifiableObject === */

	public String getPrimaryIdentifier() {
		// Returns null when the settings hold no node-id.
		return settings.getSetting("node-id"); //$NON-NLS-1$
	}

	public String[] getSecondaryIdentifiers() {
		// The node has no secondary identifiers; callers get null, not an empty array.
		return null;
	}

	public Object getObject() {
		return this;
	}

	public void addIdentifiableObjectListener(IIdentifiableObjectListener listener) {
		idManager.addListener(listener);
	}

	public void removeIdentifiableObjectListener(IIdentifiableObjectListener listener) {
		idManager.removeListener(listener);
	}

	public String getDescription() {
		return getDisplayName();
	}

	/* === IPersistableElement === */

	public String getFactoryId() {
		// This ID sends the saved memento back to CSTreeObjectElementFactory when the tree is
		// restored.
		return CSTreeObjectElementFactory.ID;
	}

	public void saveState(IMemento memento) {
		// Settings go into their own child element, and the connected flag is stored as the string
		// "true" or "false" under the reconnect attribute.
		new ConnectionSettingsPersistable(settings).saveState(memento.createChild(CSTreeObjectElementFactory.TAG_CONNECTION_SETTINGS));
		memento.putString(CSTreeObjectElementFactory.PERSIST_ATTRIB_RECONNECT, Boolean.toString(connected));
	}
}
