/*
 * Base node of the tree model. Each node keeps a parent link used for ancestry walks, a map of
 * named client properties, a hidden flag, a set of other nodes recorded as references to it, and
 * two listener lists. Structural changes go to ITreeObjectListeners through fireChange,
 * fireReplace and fireClosed. Value changes, such as client properties and the hidden flag, go
 * through firePropertyChange, which delivers on the SWT UI thread. getAdapter extends the platform
 * lookup by loading adapters that are declared but not yet loaded.
 */
package com.tallarix.rice.dashboardsuite.tree;

import com.tallarix.rice.dashboardsuite.util.IDisplayNameProvider;
import com.tallarix.rice.dashboardsuite.util.PropertyChangeListenerManager;

import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.IAdapterManager;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.widgets.Display;

public abstract class TreeObject extends PlatformObject implements IDisplayNameProvider {
	public static final String PROP_HIDDEN = "hidden";
	private PropertyChangeListenerManager propertyChangeLM = new PropertyChangeListenerManager();

	private Set<TreeObject> wrapReferences = null;
	/**
	 * The object's monitor guards creation of the set so two threads cannot each create one; the
	 * set itself is then locked for the add. Returns false for a reference already present.
	 */
	public synchronized boolean addReference(TreeObject ref){
		if(wrapReferences == null){
			wrapReferences = new HashSet<TreeObject>();
		}
		synchronized(wrapReferences){
			return wrapReferences.add(ref);
		}
	}
	public boolean removeReference(TreeObject ref){
		if(wrapReferences != null){
			synchronized(wrapReferences){
				return wrapReferences.remove(ref);
			}
		}
		return false;
	}
	/**
	 * False until the first reference is added, and false again once all are removed.
	 */
	public boolean hasReferences(){
		if(wrapReferences == null){
			return false;
		}
		synchronized(wrapReferences){
			return !wrapReferences.isEmpty();
		}
	}

	private Map<String, Object> clientProperties = null;
	/**
	 * A null name is ignored and a null value removes the entry. An event fires unless the new
	 * value equals the stored one: putting TRUE twice under the same name fires only once.
	 */
	public void putClientProperty(String name, Object property){
		if(name == null)return;
		if(clientProperties == null)clientProperties = new HashMap<String, Object>();
		Object old = null;
		if(property == null){
			clientProperties.remove(name);
		}else{
			old = clientProperties.put(name, property);
		}
		if(old == null || !old.equals(property)){
			firePropertyChange(new PropertyChangeEvent(this, name, old, property));
		}
	}
	public Object getClientProperty(String name){
		if(clientProperties == null || name == null)return null;
		return clientProperties.get(name);
	}
	
	private TreeParent parent;
	public void setParent(TreeParent parent) {
		this.parent = parent;
	}

	public TreeParent getParent() {
		return parent;
	}
	/**
	 * Walks up starting from obj itself, so it is true when obj is this node or any node beneath
	 * it.
	 */
	public boolean isOnParentPathOf(TreeObject obj){
		while(obj != null){
			if(obj == this) return true;
			obj = obj.getParent();
		}
		return false;
	}
	/**
	 * Returns the topmost ancestor, or null for a node with no parent rather than the node itself.
	 */
	public TreeParent getRoot(){
		TreeParent parent = getParent();
		TreeParent root = null;
		while(parent!=null){
			root = parent;
			parent = parent.getParent();
		}
		return root;
	}

	private boolean hidden = false;
	/**
	 * Gets the isHidden tag. Hidden objects are, by definition, not UI visible components.
	 * @return true if hidden; false otherwise
	 */
	public boolean isHidden(){
		return hidden;
	}
	/**
	 * Sets the isHidden tag. Hidden objects are, by definition, not UI visible components.
	 * @param hidden true to hide this object
	 */
	public void setHidden(boolean hidden){
		boolean old = isHidden();
		if(old != hidden){
			this.hidden = hidden;
			firePropertyChange(new PropertyChangeEvent(this, PROP_HIDDEN, old, isHidden()));
		}
	}

	/**
	 * This is a simple method to fire a treeObjectUpdated event from a TreeObject.
	 * @param source The source that has been changed.
	 */
	protected void fireChange(TreeObject source){
		// The copy-on-write list iterates over a snapshot, so listeners added or removed during
		// dispatch take effect only on the next event. Only a ConcurrentModificationException
		// thrown by a listener is swallowed; any other exception stops delivery to the remaining
		// listeners.
		Iterator<ITreeObjectListener> it = listeners.iterator();
		while(it.hasNext()){
			try{
				it.next().treeObjectUpdated(source);
			}catch(ConcurrentModificationException e){
				//Ignore this
			}
		}
	}
	
	protected void fireReplace(TreeObject old, TreeObject newObj){
		Iterator<ITreeObjectListener> it = listeners.iterator();
		while(it.hasNext()){
			try{
				it.next().replaceTreeObject(old, newObj);
			}catch(ConcurrentModificationException e){
				//Ignore this
			}
		}
	}
	
	protected void fireClosed(TreeObject source){
		Iterator<ITreeObjectListener> it = listeners.iterator();
		while(it.hasNext()){
			try{
				it.next().treeObjectClosed(source);
			}catch(ConcurrentModificationException e){
				//Ignore this
			}
		}
	}
	private Collection<ITreeObjectListener> listeners = new CopyOnWriteArrayList<ITreeObjectListener>();
	
	public void addTreeObjectListener(ITreeObjectListener listener){
		listeners.add(listener);
	}
	public void removeTreeObjectListener(ITreeObjectListener listener){
		listeners.remove(listener);
	}
	public void removeAllTreeObjectListeners(){
		listeners.clear();
	}
	protected Collection<ITreeObjectListener> getListeners(){
		return listeners;
	}

	public void addPropertyChangeListener(IPropertyChangeListener listener){
		propertyChangeLM.addListener(listener);
	}
	public void removePropertyChangeListener(IPropertyChangeListener listener){
		propertyChangeLM.removeListener(listener);
	}
	protected void removeAllPropertyChangeListeners(){
		propertyChangeLM.removeAllListeners();
	}
	protected void firePropertyChange(final PropertyChangeEvent event){
		// When called off the UI thread, the event is reposted to the default display and handled
		// there by this same method; if that display is disposed, the event is dropped.
		if(Display.getCurrent() == null){
   			Display disp = Display.getDefault();
   			if(!disp.isDisposed()){
   				disp.asyncExec(new Runnable(){
					public void run() {
						firePropertyChange(event);
					}
   				});
   			}
		}else{
			propertyChangeLM.firePropertyChanged(event);
		}
	}
	protected PropertyChangeListenerManager getPropertyChangeLM(){
		return propertyChangeLM;
	}
	
	public String toString() {
		return getDisplayName();
	}
		@Override
	public Object getAdapter(Class adapter) {
		// Tries the platform lookup first. If nothing is found but the adapter manager declares an
		// adapter for this type, loadAdapter loads it and the lookup is retried once.
		Object retObj = super.getAdapter(adapter);
		if(retObj == null && Platform.isRunning()){
			IAdapterManager adapterManager = Platform.getAdapterManager();
			if(adapterManager != null && adapterManager.hasAdapter(this, adapter.getCanonicalName())){
				adapterManager.loadAdapter(this, adapter.getCanonicalName());
				return super.getAdapter(adapter);
			}
		}
		return retObj;
	}
}
