/*
 * Sorted tree parent that aggregates its children's status and connection state and forwards
 * connect and disconnect to them. addChild and removeChild attach or detach a status listener and
 * a connectionState listener on each child's adapters, then recompute both aggregates. Status goes
 * through the shared status listener manager. Connection state is cached in the connected field
 * and announced as a connectionState property change. Because parents fire the same property they
 * listen for, nested parents pass connection changes upward. close tears down listeners and closes
 * or soft-closes every child.
 */
package com.tallarix.rice.dashboardsuite.tree;

import com.tallarix.rice.dashboardsuite.advanced.tree.TreeObjectWrapper;
import com.tallarix.rice.dashboardsuite.util.IDisconnectableObject;
import com.tallarix.rice.dashboardsuite.util.IStatusListener;
import com.tallarix.rice.dashboardsuite.util.IStatusProvider;
import com.tallarix.rice.dashboardsuite.util.StatusListenerManagerForTreeParent;

import java.util.Comparator;
import java.util.Iterator;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

/**
 * Tree parent node with child support. The children list is sorted by a given
 * {@link Comparator}. The status and connection state of the children are
 * tracked by this instance.
 * 
 */
public abstract class AbstractConnectableTreeParent extends PersistableTreeParent implements IRemovableTreeObject, IStatusProvider, IDisconnectableObject {

	private boolean removeEnabled;

	private boolean connected;

	/**
	 * Reacts only to connectionState, the property verifyConnectedStatus fires, so a change in a
	 * child parent re-evaluates this one.
	 */
	private IPropertyChangeListener conStateListener = new IPropertyChangeListener() {

		@Override
		public void propertyChange(PropertyChangeEvent event) {
			if ("connectionState".equals(event.getProperty())) {
				verifyConnectedStatus();
			}
		}
	};

	/**
	 * Creates a new tree parent with a comparator ordering the children by
	 * display name, ignoring case.
	 */
	public AbstractConnectableTreeParent() {
		// Example: "Beta" against "alpha" compares positive when case is ignored, so "alpha" sorts
		// first.
		this(new Comparator<TreeObject>() {

			@Override
			public int compare(TreeObject o1, TreeObject o2) {
				if (o1 == null) {
					return 1;
				} else if (o2 == null) {
					return 0;
				}
				return o1.getDisplayName().compareToIgnoreCase(o2.getDisplayName());
			}
		});
	}

	/**
	 * Creates a new tree parent with the given comparator.
	 * 
	 * @param comp
	 *            the comparator to sort the child list
	 */
	public AbstractConnectableTreeParent(Comparator<TreeObject> comp) {
		super(comp);
		removeEnabled = true;
	}

	@Override
	public void close() {
		// Listeners hear closed before the node leaves its parent and before its own listeners are
		// dropped.
		fireClosed(this);
		if (getParent() != null) {
			getParent().removeChild(this);
		}
		removeAllPropertyChangeListeners();
		statusListenerManager.removeAllListeners();
		// Children stay in the list. Wrappers are only soft-closed, while other children are
		// closed through their adapter and unhooked from status updates.
		for (Iterator<TreeObject> it = getChildList().iterator(); it.hasNext();) {
			TreeObject adaptable = it.next();
			if (adaptable instanceof TreeObjectWrapper) {
				((TreeObjectWrapper) adaptable).softClose();
			} else {
				IRemovableTreeObject removable = (IRemovableTreeObject) adaptable.getAdapter(IRemovableTreeObject.class);
				if (removable != null) {
					removable.close();
				}
				IStatusProvider provider = (IStatusProvider) adaptable.getAdapter(IStatusProvider.class);
				if (provider != null) {
					provider.removeStatusListener(listener);
				}
			}
		}
	}

	@Override
	public boolean isRemoveEnabled() {
		return removeEnabled;
	}

	/**
	 * Sets the enabled flag of remove operation on this element.
	 * 
	 * @param enabled
	 */
	public void setRemoveEnabled(boolean enabled) {
		removeEnabled = enabled;
	}

	/******************************************************************************/
	/*****************************        Status        ***************************/
	private StatusListenerManagerForTreeParent statusListenerManager = new StatusListenerManagerForTreeParent(this);

	private IStatusListener listener = new IStatusListener() {

		@Override
		public void statusChanged(IStatusProvider changed, int statusLevel, String message) {
			updateStatus();
		}
	};

	/**
	 * Every child status change lands here, and the tree change event fires only when the
	 * manager's update returns true for the current children.
	 */
	private void updateStatus() {
		if (statusListenerManager.updateStatus(getChildList())) {
			fireChange(this);
		}
	}

	private void verifyConnectedStatus() {
		// The cached value is read first because isConnected overwrites the connected field.
		boolean oldConnected = connected;
		boolean newConnected = isConnected();
		if (oldConnected != newConnected) {
			// The field starts false, so adding a first child that is already connected fires
			// false to true.
			firePropertyChange(new PropertyChangeEvent(this, "connectionState", Boolean.valueOf(oldConnected), Boolean.valueOf(newConnected)));
		}
	}

	@Override
	public boolean addChild(TreeObject child, boolean fireChange) {
		// Listeners are attached only when the superclass accepted the child, so a rejected child
		// is never hooked.
		boolean added = super.addChild(child, fireChange);
		if (added) {
			IStatusProvider provider = (IStatusProvider) child.getAdapter(IStatusProvider.class);
			if (provider != null) {
				provider.addStatusListener(listener);
			}
			updateStatus();

			// Children without a disconnectable adapter never affect the connection aggregate.
			IDisconnectableObject dto = (IDisconnectableObject) child.getAdapter(IDisconnectableObject.class);
			if (dto != null) {
				dto.addPropertyChangeListener(conStateListener);
				verifyConnectedStatus();
			}
		}
		return added;
	}

	@Override
	public boolean removeChild(TreeObject child, boolean fireChange) {
		// Removing the last disconnected child, or all children, makes this parent report
		// connected.
		boolean removed = super.removeChild(child, fireChange);
		if (removed) {
			IStatusProvider provider = (IStatusProvider) child.getAdapter(IStatusProvider.class);
			if (provider != null) {
				provider.removeStatusListener(listener);
			}
			updateStatus();

			IDisconnectableObject dto = (IDisconnectableObject) child.getAdapter(IDisconnectableObject.class);
			if (dto != null) {
				dto.removePropertyChangeListener(conStateListener);
				verifyConnectedStatus();
			}
		}
		return removed;
	}

	///////////////////////
	// IStatusProvider
	///////////////////////

	@Override
	public void addStatusListener(IStatusListener listener) {
		statusListenerManager.addListener(listener);
	}

	@Override
	public int getStatus() {
		return statusListenerManager.getStatus();
	}

	@Override
	public String getStatusMessage() {
		return statusListenerManager.getStatusMessage();
	}

	@Override
	public boolean isStatusSuppressed() {
		// An empty parent hides its status regardless of what the manager last computed.
		if (!hasChildren() || statusListenerManager.getStatus() == STATUS_GREEN) {
			return true;
		}
		return false;
	}

	@Override
	public void removeStatusListener(IStatusListener listener) {
		statusListenerManager.removeListener(listener);
	}

	///////////////////////////
	// DISCONNECTABLE OBJECT
	///////////////////////////

	private void connectOrDisconnect(boolean connect) {
		// Null children and children without the adapter are skipped. Connect leaves
		// already-connected children alone, and disconnect touches only children that allow it.
		TreeObject objs[] = getChildren();
		if (objs != null) {

			for (int i = 0; i < objs.length; i++) {
				if (objs[i] != null) {
					IDisconnectableObject dto = (IDisconnectableObject) objs[i].getAdapter(IDisconnectableObject.class);
					if (dto != null) {
						if (connect) {
							if (!dto.isConnected()) {
								dto.connect();
							}
						} else {
							if (dto.isDisconnectEnabled()) {
								dto.disconnect();
							}
						}
					}
				}
			}

		}
	}

	@Override
	public void connect() {
		connectOrDisconnect(true);
	}

	@Override
	public void disconnect() {
		connectOrDisconnect(false);
	}

	@Override
	public boolean isConnected() {
		// Scans until the first disconnected child. An empty parent, or one whose children all
		// lack the adapter, counts as connected. The cached field is refreshed as a side effect.
		if (hasChildren()) {
			TreeObject objs[] = getChildren();
			if (objs != null) {

				for (int i = 0; i < objs.length; i++) {
					if (objs[i] != null) {
						IDisconnectableObject dto = (IDisconnectableObject) objs[i].getAdapter(IDisconnectableObject.class);
						if (dto != null) {
							if (!dto.isConnected()) {
								connected = false;
								return false;
							}
						}
					}
				}
			}
		}
		connected = true;
		return true;
	}

	@Override
	public boolean isDisconnectEnabled() {
		// True when at least one child allows disconnect; false for an empty parent.
		if (hasChildren()) {
			TreeObject objs[] = getChildren();
			if (objs != null) {

				for (int i = 0; i < objs.length; i++) {
					if (objs[i] != null) {
						IDisconnectableObject dto = (IDisconnectableObject) objs[i].getAdapter(IDisconnectableObject.class);
						if (dto != null) {
							if (dto.isDisconnectEnabled()) {
								return true;
							}
						}
					}
				}
				return false;
			}
		}
		return false;
	}
}
