package com.tallarix.rice.dashboardsuite.advanced.tree.internal;

import com.tallarix.rice.dashboardsuite.actions.ConnectTreeObjectAction;
import com.tallarix.rice.dashboardsuite.decorators.StatusImageDescriptorFactory;
import com.tallarix.rice.dashboardsuite.dnd.IDragableObject;
import com.tallarix.rice.dashboardsuite.tree.IActionProvider;
import com.tallarix.rice.dashboardsuite.tree.ITreeObjectListener;
import com.tallarix.rice.dashboardsuite.tree.TreeObject;
import com.tallarix.rice.dashboardsuite.util.IDisconnectableObject;
import com.tallarix.rice.dashboardsuite.util.IImageDescriptorProvider;
import com.tallarix.rice.dashboardsuite.util.IStatusListener;
import com.tallarix.rice.dashboardsuite.util.IStatusProvider;
import com.tallarix.rice.dashboardsuite.util.StatusListenerManager;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

/**
 * Placeholder object to indicate the tree object represented in the
 * workspace location cannot be found.
 *
 */
public class PlaceholderObject extends TreeObject implements IStatusProvider, IImageDescriptorProvider, IDisconnectableObject, IActionProvider, IDragableObject {

	private String oldDisplayName; //old display name of the missing object
	private StatusListenerManager manager = new StatusListenerManager();
	private IDisconnectableObject disconnectable; //a disconnectable object such as Server/Device
	private ITreeObjectListener wrappedListener; //listener that will catch when the disconnectable object closes. It will then close this object, too.
	private String primaryIdentifier;
	private boolean connected;
	
	/**
	 * Any property change of the disconnectable re-checks the connection, then fires a tree update
	 * so viewers refresh. This is registered only when a disconnectable is given.
	 */
	private IPropertyChangeListener conStateListener = new IPropertyChangeListener() {
		
		public void propertyChange(PropertyChangeEvent evt) {
			verifyConnectedStatus();
			fireChange(getThis());
		}
	};
	
	private PlaceholderObject getThis() {
		return this;
	}
	
	/**
	 * Provides a placeholder for a non-existing tree object.  This should be the
	 * old display name for this object.  If the other parameter <code>disconnectable</code> 
	 * is <b><code>null</code></b> then it will be treated as a non-connectable object
	 * @param oldDisplayName Old display name of this object
	 * @param primaryIdentifier Primary identifier to help group/organize types of these Place Holders
	 * from the same type.
	 * @param disconnectable Disconnectable object whose connection state and closing
	 * are followed by this placeholder
	 */
	public PlaceholderObject(String oldDisplayName, String primaryIdentifier, IDisconnectableObject disconnectable) {
		super();
		this.primaryIdentifier = primaryIdentifier;
		this.oldDisplayName = oldDisplayName;
		this.disconnectable = disconnectable;
		// Only a close of the disconnectable matters here, and it closes this placeholder too.
		wrappedListener = new ITreeObjectListener() {
			
			public void treeObjectUpdated(TreeObject obj) {
				
			}
			
			public void treeObjectClosed(TreeObject obj) {
				close();
			}
			
			public void replaceTreeObject(TreeObject oldObject, TreeObject newObject) {
				//do nothing
			}
		};
		// A non-null disconnectable must also be a TreeObject, or this cast throws
		// ClassCastException.
		if (disconnectable != null) {
			((TreeObject)disconnectable).addTreeObjectListener(wrappedListener);
			disconnectable.addPropertyChangeListener(conStateListener);
		}
	}
	

	/**
	 * Constructor that makes a detached <code>TreeObject</code> without a disconnectable
	 * object, so it is always treated as connected.
	 * @param oldDisplayName Old Display name to keep track of.
	 */
	public PlaceholderObject(String oldDisplayName, String primaryIdentifier) {
		this(oldDisplayName, primaryIdentifier, null);
	}

	
	@Override
	public String getDisplayName() {
		return this.oldDisplayName;
	}
	
	/**
	 * Detach from the disconnectable first so its events stop arriving. Fire the close before
	 * removing tree listeners so they still receive it.
	 */
	public void close() {
		if (wrappedListener != null && disconnectable != null) {
			((TreeObject)disconnectable).removeTreeObjectListener(wrappedListener);
			disconnectable.removePropertyChangeListener(conStateListener);
		}
		fireClosed(this);
		removeAllTreeObjectListeners();
		manager.removeAllListeners();
		setParent(null);
		removeAllPropertyChangeListeners();
	}
	
	public void addStatusListener(IStatusListener listener) {
		manager.addListener(listener);
	}
	
	/**
	 * STATUS_GRAY falls into the gray default of StatusImageDescriptorFactory.
	 */
	public int getStatus() {
		return STATUS_GRAY;
	}

	public String getStatusMessage() {
		return "Not connected"; //$NON-NLS-1$
	}

	public boolean isStatusSuppressed() {
		return true;
	}

	public void removeStatusListener(IStatusListener listener) {
		manager.removeListener(listener);
	}

	/**
	 * The disconnectable's own image is used only while it is disconnected. Otherwise the 16-pixel
	 * gray ball is returned, whatever size is asked.
	 */
	public ImageDescriptor getImageDescriptor(int size) {
		if (disconnectable instanceof IImageDescriptorProvider && !disconnectable.isConnected()) {
			return ((IImageDescriptorProvider)disconnectable).getImageDescriptor(size);
		}
		
		return StatusImageDescriptorFactory.getDescriptor(STATUS_GRAY, PIXELS_16);
	}
	
	public void connect() {
		if (disconnectable != null) {
			disconnectable.connect();
		}
	}

	public void disconnect() {
		//cannot be disconnected
	}

	/**
	 * Without a disconnectable the placeholder always reports connected. Each call also overwrites
	 * the cached flag, so any caller moves the baseline that verifyConnectedStatus compares
	 * against.
	 */
	public boolean isConnected() {
		connected = (disconnectable == null || disconnectable.isConnected());
		return connected;
	}

	public boolean isDisconnectEnabled() {
		//does nothing right now if the place holder is forced to disconnect itself
		return false;
	}

	public IAction getDefaultAction() {
		return new ConnectTreeObjectAction();
	}

	protected String getPrimaryIdentifier() {
		return this.primaryIdentifier;
	}
	
	//Fires a property change if the connection state has changed.
	private void verifyConnectedStatus() {
		// Read the cached flag before isConnected overwrites it. If these lines were swapped, the
		// two values would always be equal and no event would fire.
		boolean oldConnected = this.connected;
		boolean newConnected = isConnected();
		
		if (oldConnected != newConnected) {
			firePropertyChange(new PropertyChangeEvent(getThis(), "connectionState", oldConnected, newConnected));
		}
	}
}
