/*
 * Acts as the top node of the connection tree and tracks two things: whether its children are
 * connected, and whether its contents have changed. Each child added through addChild gets
 * conStateListener. A child's "connectionState" event makes verifyConnectedStatus recompute the
 * overall state through isConnected, and the root fires its own "connectionState" event only when
 * that state flips. Adding or removing a child outside state restoration calls markDirty, which
 * fires a "dirty" event only on the first change. Connect and disconnect reach every child that
 * adapts to IDisconnectableObject, and restoreAndAddChild skips mementos whose identifier already
 * maps to a node here.
 */
package com.tallarix.rice.dashboardsuite.tree;

import com.tallarix.common.connection.util.IDirtyStateObject;
import com.tallarix.common.lnf.UIUtils;
import com.tallarix.rice.dashboardsuite.Activator;
import com.tallarix.rice.dashboardsuite.advanced.tree.TreeObjectWrapper;
import com.tallarix.rice.dashboardsuite.identifiable.IIdentifiableObject;
import com.tallarix.rice.dashboardsuite.identifiable.IdentifiableObjectRegistryFactory;
import com.tallarix.rice.dashboardsuite.util.IDisconnectableObject;
import com.tallarix.rice.dashboardsuite.util.IImageDescriptorProvider;
import com.tallarix.rice.dashboardsuite.util.ISwingImageDescriptorProvider;

import java.util.Comparator;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class ProductTreeRoot extends PersistableTreeParent implements IImageDescriptorProvider, IDisconnectableObject, 
		ISwingImageDescriptorProvider, IDirtyStateObject {
	//Do NOT make static!

	private Icon smallIcon;

	private boolean autoConnect = true;
	/**
	 * Holds the last result computed by isConnected; verifyConnectedStatus reads it before
	 * recomputing so it can compare the old and new values.
	 */
	private boolean connected;
	// 0 = clean, 8 = dirty
	private int dirtyState = 0;

	private ProductTreeRoot getThis(){
		return this;
	}
	private IPropertyChangeListener conStateListener = new IPropertyChangeListener(){

		public void propertyChange(PropertyChangeEvent e) {
			if("connectionState".equals(e.getProperty())){
				verifyConnectedStatus();
			}
		}
	};
	/**
	 * Order matters here: connected must be read before isConnected runs, because isConnected
	 * overwrites it. For example, if one of two children drops its connection, old is true, new is
	 * false, and one event fires; a second drop finds old already false and fires nothing.
	 */
	private void verifyConnectedStatus() {
		boolean oldConnected = connected;
		boolean newConnected = isConnected();
		if(oldConnected != newConnected){
			firePropertyChange(new PropertyChangeEvent(getThis(), "connectionState", oldConnected, newConnected));
		}
	}

	@Override
	protected void fireChildAdded(TreeParent source, TreeObject added) {
		super.fireChildAdded(source, added);
		// Children inserted while the tree is rebuilt from saved state are not counted as unsaved
		// changes.
		if(!isRestoringState()){
			markDirty();
		}
	}

	@Override
	protected void fireChildRemoved(TreeParent source, TreeObject removed) {
		if(!isRestoringState())markDirty();
		super.fireChildRemoved(source, removed);
	}

	/**
	 * Wrappers are soft-closed and refused here, so addChild returns false for them without adding
	 * anything.
	 */
	protected boolean checkAndCloseWrapper(TreeObject child){
		if(!(child instanceof TreeObjectWrapper)){
			return false;
		}
		((TreeObjectWrapper)child).softClose();
		return true;
	}

	@Override
	public boolean addChild(TreeObject child, boolean fireChange) {
		if(checkAndCloseWrapper(child))return false;
		boolean added = super.addChild(child, fireChange);
		if(added && child != null){
			// Tags each accepted child as top-level; putClientProperty fires a property event on
			// that child when the value changes.
			child.putClientProperty(IRemovableTreeObject.PROP_TOP_LEVEL_FLAG, Boolean.TRUE);
			IDisconnectableObject dto = (IDisconnectableObject)child.getAdapter(IDisconnectableObject.class);
			if(dto != null){
				dto.addPropertyChangeListener(conStateListener);
				// With autoConnect off, the child is only watched, not connected.
				if(autoConnect){
					dto.connect();
				}
				// Recomputes the overall state, because a new disconnected child turns the root
				// from connected to disconnected.
				verifyConnectedStatus();
			}
		}
		return added;
	}
	/**
	 * Fires only on the clean-to-dirty transition, so repeated changes produce a single "dirty"
	 * event; markClean is the reverse transition.
	 */
	protected void markDirty(){
		if(dirtyState != 8){
			int oldState = dirtyState;
			dirtyState = 8;
			firePropertyChange(new PropertyChangeEvent(this, "dirty", oldState, dirtyState));
		}
	}
	protected void markClean(){
		if(dirtyState != 0){
			int oldState = dirtyState;
			dirtyState = 0;
			firePropertyChange(new PropertyChangeEvent(this, "dirty", oldState, dirtyState));
		}
	}

	@Override
	public boolean removeChild(TreeObject child, boolean fireChange) {
		boolean removed = super.removeChild(child, fireChange);
		if(removed && child != null){
			// Detaches the listener so the removed child's later state changes no longer reach
			// this root, then recomputes, since removing the only disconnected child makes the
			// root connected again.
			IDisconnectableObject dto = (IDisconnectableObject)child.getAdapter(IDisconnectableObject.class);
			if(dto != null){
				dto.removePropertyChangeListener(conStateListener);
				verifyConnectedStatus();
			}
		}
		return removed;
	}
	public ProductTreeRoot(Comparator<TreeObject> comparator, boolean autoConnect){
		super(comparator);
		this.autoConnect = autoConnect;
	}
	public boolean isAutoConnect(){
		return autoConnect;
	}
	/**
	 * Turning the flag on connects all current children at once; turning it off leaves existing
	 * connections as they are.
	 */
	public void setAutoConnect(boolean autoConnect){
		if(this.autoConnect != autoConnect){
			this.autoConnect = autoConnect;
			if(autoConnect){
				connect();
			}
		}
	}
	/**
	 * Resolves primaryID through the identifiable registry. Returns the registered node if it is a
	 * direct child here, otherwise the direct child that wraps it. Returns null for a null ID, an
	 * unregistered ID, a registered object that is not a TreeObject, or an object found nowhere
	 * among the children.
	 */
	public TreeObject nodeWithIDPresent(String primaryID){
		if(primaryID != null){
			IIdentifiableObject obj = IdentifiableObjectRegistryFactory.getIdentifiableObjectRegistry().
																findIdentifiableObject(primaryID);
			if(obj != null){
				Object o = obj.getObject();
				if(o instanceof TreeObject){
					if(((TreeObject)o).getParent() == this){
						return ((TreeObject)o);
					}
					for (TreeObject to : getChildren()) {
						if(to instanceof TreeObjectWrapper){
							if(((TreeObjectWrapper)to).getWrappedObject() == o){
								return to;
							}
						}
					}
				}
			}
		}
		return null;
	}
	@Override
	public void restoreAndAddChild(IMemento m) {
		if(m == null)return;
		String primaryID = m.getString("primaryIdentifier");
		TreeObject existNode = nodeWithIDPresent(primaryID);
		if(existNode != null){
			return;
		}
		Boolean b = m.getBoolean("createEnabled");
		// A missing "createEnabled" key yields null, which counts as enabled; only an explicit
		// false skips creation. The memento itself is changed to set the wrap tag to false before
		// the parent restores from it.
		if(!Boolean.FALSE.equals(b)){
			m.putBoolean(CSTreeObjectElementFactory.TAG_CAN_WRAP, Boolean.FALSE);
			super.restoreAndAddChild(m);
		}
	}

	public void refresh(){
		fireChange(this);
	}
	@Override
	public String getFactoryId() {
		return "com.tallarix.rice.dashboardsuite.tree.ProductTreeRootFactory";
	}

	@Override
	public String getDisplayName() {
		return "All Connections";
	}

	/**
	 * The size argument is ignored; every size gets the same 16-pixel image.
	 */
	public ImageDescriptor getImageDescriptor(int size) {
		return AbstractUIPlugin.imageDescriptorFromPlugin("com.tallarix.rice.dashboardsuite", "/icons/settings-16.png");
	}
	/**
	 * Connecting skips children already connected, and disconnecting skips children that do not
	 * allow it. Null children and children with no IDisconnectableObject adapter are ignored.
	 */
	private void connectOrDisconnect(boolean connect){
		TreeObject[] objs = getChildren();
		if(objs == null)return;
		for(int i = 0; i < objs.length; i++){
			if(objs[i] == null)continue;
			IDisconnectableObject dto = (IDisconnectableObject)objs[i].getAdapter(IDisconnectableObject.class);
			if(dto == null)continue;
			if(connect){
				if(!dto.isConnected()){
					dto.connect();
				}
			}else{
				if(dto.isDisconnectEnabled()){
					dto.disconnect();
				}
			}
		}
	}
	public void connect() {
		connectOrDisconnect(true);
	}

	public void disconnect() {
		connectOrDisconnect(false);
	}

	/**
	 * Answers true when there are no children or none adapts to IDisconnectableObject, and false
	 * as soon as one adaptable child reports disconnected. Each path also stores the answer in
	 * connected.
	 */
	public boolean isConnected() {
		if((!hasChildren())){
			connected = true;
			return true;
		}
		TreeObject[] objs = getChildren();
		if(objs == null){
			connected = true;
			return true;
		}
		for(int i = 0; i < objs.length; i++){
			if(objs[i] == null)continue;
			IDisconnectableObject dto = (IDisconnectableObject)objs[i].getAdapter(IDisconnectableObject.class);
			if(dto == null)continue;
			if(!dto.isConnected()){
				connected = false;
				return false;
			}
		}
		connected = true;
		return true;
	}

	/**
	 * Unlike isConnected, an empty root answers false; otherwise the answer is true if any
	 * adaptable child can be disconnected.
	 */
	public boolean isDisconnectEnabled() {
		if((!hasChildren())){
			return false;
		}
		TreeObject[] objs = getChildren();
		if(objs == null)return false;
		for(int i = 0; i < objs.length; i++){
			if(objs[i] == null)continue;
			IDisconnectableObject dto = (IDisconnectableObject)objs[i].getAdapter(IDisconnectableObject.class);
			if(dto == null)continue;
			if(dto.isDisconnectEnabled()){
				return true;
			}
		}
		return false;
	}

	/**
	 * Only the 16-pixel request gets the bundle's settings icon; any other size falls back to the
	 * generic tree icon.
	 */
	public Icon getIcon(int iconSize) {
		if(iconSize == PIXELS_16){
			if(smallIcon != null){
				return smallIcon;
			}else{
				smallIcon = new ImageIcon(Activator.getDefault().getBundle().getResource("/icons/settings-16.png"));
				return smallIcon;
			}
		}
		return UIUtils.getBasicTreeIcon();
	}
	public int getDirtyState() {
		return dirtyState;
	}
}
