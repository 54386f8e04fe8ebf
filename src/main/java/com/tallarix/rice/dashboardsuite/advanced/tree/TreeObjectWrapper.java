package com.tallarix.rice.dashboardsuite.advanced.tree;

import com.tallarix.rice.dashboardsuite.IAdaptableWrapper;
import com.tallarix.rice.dashboardsuite.tree.IRemovableTreeObject;
import com.tallarix.rice.dashboardsuite.tree.ITreeParentListener;
import com.tallarix.rice.dashboardsuite.tree.TreeObject;
import com.tallarix.rice.dashboardsuite.tree.TreeParent;
import com.tallarix.rice.dashboardsuite.util.IPropertyProvider;

import java.util.Arrays;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.model.IWorkbenchAdapter;

/**
 * This is a filter for tree objects - it wraps a tree object in such a way that the
 * wrapped object does not know that it is being wrapped. This class will make the wrapped object
 * look like it is parented by this in the view. This allows a tree view to have multiple instances
 * of a tree object without having to worry about the duplicates. The object that is wrapped is not modified at all.
 */
public class TreeObjectWrapper extends TreeParent implements IAdaptableWrapper {
	private TreeObject objectToWrap;
	private TreeObjectWrapper children[];
	private String displayName;
	private boolean closed = false;
	
	/**
	 * Any change in the wrapped object rebuilds the child wrappers and fires on this wrapper. That
	 * way the view refreshes the wrapper, not the original node.
	 */
	private ITreeParentListener listener = new ITreeParentListener(){

		@Override
		public void treeChildrenCleared(TreeParent parent) {
			rebuildChildren();
			getThis().fireChange(getThis());
		}

		@Override
		public void treeObjectAdded(TreeParent parent, TreeObject newNode) {
			rebuildChildren();
			getThis().fireChange(getThis());
		}

		@Override
		public void treeObjectRemoved(TreeParent parent, TreeObject removedNode) {
			rebuildChildren();
			getThis().fireChange(getThis());
		}
		
		@Override
		public void replaceTreeObject(TreeObject oldObject, TreeObject newObject) {
			handleReplaceTreeObject(oldObject, newObject);	
		}

		@Override
		public void treeObjectClosed(TreeObject obj) {
			if (obj == objectToWrap) {
				objectLinkLost(objectToWrap);
			} else {
				rebuildChildren();
			}
			updateDisplayName();
			getThis().fireChange(getThis());
		}

		@Override
		public void treeObjectUpdated(TreeObject obj) {
			updateDisplayName();
			rebuildChildren();
			getThis().fireChange(getThis());
		}};
	
	private IPropertyChangeListener propListener = new IPropertyChangeListener(){

		@Override
		public void propertyChange(PropertyChangeEvent event) {
			// Events from the wrapped object are re-sent with this wrapper as the source. Events
			// from any other source pass through unchanged.
			if (event.getSource() == objectToWrap) {
				TreeObjectWrapper.this.firePropertyChange(new PropertyChangeEvent(TreeObjectWrapper.this, event.getProperty(), event.getOldValue(), event.getNewValue()));
			} else {
				TreeObjectWrapper.this.firePropertyChange(event);
			}
		}
		
	};
	
	protected void objectLinkLost(TreeObject objectToWrap) {
		removeWrappedDependencies();		
	}
	
	private TreeObjectWrapper getThis() { return this; }
	/**
	 * Default constructor.
	 */
	public TreeObjectWrapper() {
		super();
	}
	
	/**
	 * Constructor taking in the object to wrap.
	 * 
	 * @param wrapped the tree object to wrap.
	 */
	public TreeObjectWrapper(TreeObject wrapped) {
		this();
		setWrappedObject(wrapped);
	}
	
	public TreeObjectWrapper copy() {
		// This wraps this wrapper. setWrappedObject unwraps it unless keepWrapped is true, so the
		// copy normally points at the same underlying object.
		return new TreeObjectWrapper(this);
	}
	
	/* (non-Javadoc)
	 * @see com.tallarix.rice.dashboardsuite.tree.TreeParent#getDisplayName()
	 */
	public String getDisplayName() {
		updateDisplayName();
		return this.displayName;
	}
	
	/**
	 * Determines if the internal tree object matches against a child object
	 * of this class.
	 * 
	 * @param object the object to compare
	 * 
	 * @return true if the wrapped object matches against the wrapped object
	 * of one of its children.
	 */
	public boolean contains(TreeObject object) {
		// Nested wrappers are unwrapped, so the match is by identity of the innermost object. The
		// cast below requires every child to be a wrapper.
		while (object instanceof TreeObjectWrapper) {
			object = ((TreeObjectWrapper)object).getWrappedObject();
		}
		
		for (TreeObject child : this.getChildList()) {
			if (((TreeObjectWrapper)child).getWrappedObject() == object) {
				return true;
			}
		}
		
		return false;
	}

	/**
	 * We can't really allow adding as a child here since it wouldn't reflect what would
	 * actually happen to anything in the underlying model and would leave the UI inconsistent
	 * from the actual model so TreeObjectWrapper does not allow this operation.
	 */
	public boolean addChild(TreeObject child, boolean fireChange) {
		//we can't really allow this since it wouldn't reflect what would
		//actually happen to anything in the underlying model and would leave
		//the UI inconsistent from the actual model
		return false;
	}
	
	/**
	 * We can't really allow removing a child here since it wouldn't reflect what would
	 * actually happen to anything in the underlying model and would leave the UI inconsistent
	 * from the actual model so TreeObjectWrapper does not allow this operation.
	 * 
	 * @return false always.
	 */
	public boolean removeChild(TreeObject child, boolean fireChange)
	{
		return false;
	}

	private int lookupWrappedElement(TreeObjectWrapper[] elements, TreeObject internalElement) {
		if (elements == null)
			return -1;
		for (int i = 0; i < elements.length; i++) {
			if (elements[i] != null && elements[i].getWrappedObject() == internalElement) {
				return i;
			}
		}
		
		return -1;
	}
	
	/**
	 * Child wrappers are kept when their wrapped object is still a child, matched by identity. New
	 * objects get new wrappers, and wrappers left over are detached and soft-closed. Example: old
	 * [A,B], now [B,C]: B is reused, C is new, A is closed.
	 */
	protected synchronized void rebuildChildren() {
		// A closed wrapper never rebuilds, even when late events arrive.
		if (closed) {
			return;
		}
		
		TreeObjectWrapper[] oldChildren = null;
		if (children != null) {
			// Reused entries are nulled in this copy, not in children. What stays non-null
			// afterwards is what gets closed.
			oldChildren = Arrays.copyOf(children, children.length);
		}
		TreeObjectWrapper[] newChildren = new TreeObjectWrapper[0];
		if (objectToWrap instanceof TreeParent) {
			TreeParent wrappedParent = (TreeParent)objectToWrap;
			if (wrappedParent.hasChildren()) {
				TreeObject wrappedObjectsChildren[] = wrappedParent.getChildren();
				newChildren = new TreeObjectWrapper[wrappedObjectsChildren.length];
				
				for (int i = 0; i < wrappedObjectsChildren.length; i++) {
					int existingIndex = lookupWrappedElement(oldChildren, wrappedObjectsChildren[i]);
					if (existingIndex >= 0) {
						newChildren[i] = oldChildren[existingIndex];
						//clear this out of the current nodes so we know we don't have to reclose it
						//we will close anything that is left over if needed
						oldChildren[existingIndex] = null;
					} else {
						if (wrappedObjectsChildren[i] instanceof TreeObjectWrapper) {
							// Copying a wrapper child unwraps it, so wrappers do not nest.
							newChildren[i] = ((TreeObjectWrapper)wrappedObjectsChildren[i]).copy();
						} else {
							newChildren[i] = new TreeObjectWrapper(wrappedObjectsChildren[i]);
						}
						newChildren[i].setParent(this);
					}
				}
			}
		}
		children = newChildren;
		if (oldChildren != null) {
			for (int i = 0; i < oldChildren.length; i++) {
				if (oldChildren[i] != null) {
					oldChildren[i].removeAllTreeObjectListeners();
					oldChildren[i].softClose();
				}
			}
		}
		
	}
	
	public synchronized void setWrappedObject(TreeObject wrapped) {
		if (closed) {
			return;
		}
		// Listeners and the reference are taken off the previous object before the new one is
		// attached.
		removeWrappedDependencies();
		objectToWrap = wrapped;
		// This follows the chain down to the innermost object unless a wrapper asks to be kept.
		while (objectToWrap instanceof TreeObjectWrapper
				&& (! ((TreeObjectWrapper)objectToWrap).keepWrapped())) {
			objectToWrap = ((TreeObjectWrapper)objectToWrap).getWrappedObject();
		}
		objectToWrap.addTreeObjectListener(listener);
		objectToWrap.addPropertyChangeListener(propListener);
		objectToWrap.addReference(this);
		updateDisplayName();
		this.rebuildChildren();
		// This fires on the parent when there is one, so the row is refreshed in its parent.
		if (getParent() != null) {
			fireChange(getParent());
		} else {
			fireChange(this);
		}
	}
	
	/**
	 * Determines if the wrapper should keep the wrapper around a wrapped object wrapper.
	 * Most subclasses should not return TRUE - this is just for edge cases.
	 * <BR/>
	 * By default, we unwrap everything.
	 * 
	 * @return false by default.
	 */
	public boolean keepWrapped() {
		return false;
	}
	
	public TreeObject getWrappedObject() {
		return objectToWrap;
	}
	
	/**
	 * Determines if closing this wrapper may also destroy the original wrapped object.
	 * <BR/>
	 * This is only the case if there is a wrapped object, it is marked as a top level object
	 * (<code>getClientProperty("TopLevelObject")</code> returns <code>true</code>),
	 * and the parent of this wrapper is not a folder.
	 * 
	 * @return true if this tree object should destroy the wrapped node.
	 */
	public boolean isDestroyOriginalEnabled() {
		TreeObject wrapped = getWrappedObject();
		// The original may be destroyed only when it is present and marked TopLevelObject, and this
		// wrapper is not in a folder.
		if ((wrapped == null) || !Boolean.TRUE.equals(wrapped.getClientProperty(IRemovableTreeObject.PROP_TOP_LEVEL_FLAG))) {
			return false;
		}
		return !(getParent() instanceof TreeFolder);
	}
	
	/* (non-Javadoc)
	 * @see com.tallarix.rice.dashboardsuite.tree.TreeObject#isHidden()
	 */
	public boolean isHidden() {
		// Inside a folder a wrapper is always shown, whatever the wrapped object says.
		if (getParent() instanceof TreeFolder) {
			return false;
		}
		if (objectToWrap != null) {
			return objectToWrap.isHidden();
		} else {
			return super.isHidden();
		}
	}
	
	/* (non-Javadoc)
	 * @see com.tallarix.rice.dashboardsuite.tree.TreeParent#hasChildren()
	 */
	public boolean hasChildren() {
		if (objectToWrap instanceof TreeParent) {
			return ((TreeParent)objectToWrap).hasChildren();
		} 
		
		return false;		
	}
	
	public Object getWrappedAdapter(Class adapter) {
		return objectToWrap.getAdapter(adapter);
	}
	
	@SuppressWarnings("rawtypes")
	public Object getAdapter(Class adapter) {
		// These types are answered by the wrapper itself so the view treats it as a tree node.
		// Every other type is forwarded to the wrapped object.
		if ((IWorkbenchAdapter.class == adapter)
			|| (TreeObject.class == adapter)
			|| (TreeParent.class == adapter)
			|| (IPropertyProvider.class == adapter)
				) {
			return super.getAdapter(adapter);
		}
		return getWrappedAdapter(adapter);
	}
	
	protected void removeWrappedDependencies()  {
		if (objectToWrap != null) {
			objectToWrap.removeReference(this);
			objectToWrap.removeTreeObjectListener(listener);
			objectToWrap.removePropertyChangeListener(propListener);
		}
	}
	
	/**
	 * Determines if the wrapper can be removed.
	 * <BR/>
	 * If the parent of this object is a folder or there is no parent, the wrapper can be removed.
	 * Otherwise we return whatever the removable adapter returns for removability, true if that
	 * adapter is this object, or false if there is no such adapter.
	 * 
	 * @return true if the wrapper can be removed.
	 */
	public boolean isRemoveEnabled() {
		if (getParent() instanceof TreeFolder || getParent() == null) {
			return true;
		} else {
			// The removable adapter is looked up through the superclass, not forwarded to the
			// wrapped object.
			IRemovableTreeObject remObject = (IRemovableTreeObject)super.getAdapter(IRemovableTreeObject.class);
			if (remObject != null) {
				if (remObject != this && !remObject.isRemoveEnabled()) {
					return false;
				}
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Closes the internal references - this will not call close on any wrapped objects - it is intended to
	 * make cirular references not screw up close.
	 */
	public void softClose() {
		// closed is set first so that events raised while closing cannot trigger rebuildChildren
		// or setWrappedObject.
		this.closed = true;
		removeWrappedDependencies();
		fireClosed(this);
		if (children != null) {
			for (TreeObjectWrapper child : children) {
				// Children are only soft-closed, never their wrapped objects, so wrapper cycles
				// cannot close originals.
				child.softClose();
			}
		}
	}
	
	/**
	 * Closes this wrapper - if destroying the original is enabled and the wrapped object is removable
	 * and no longer referenced, it will close the internal wrapped object as well.
	 */
	public void close() {
		if (isRemoveEnabled()) {
			TreeParent parent = getParent();
			softClose();
			// softClose has already removed this wrapper's reference. hasReferences therefore
			// counts only other holders, and the original is closed only when none remain.
			if (isDestroyOriginalEnabled() && !(parent instanceof TreeFolder)) {
				IRemovableTreeObject remObject = (IRemovableTreeObject)objectToWrap.getAdapter(IRemovableTreeObject.class);
				if (remObject != null && remObject.isRemoveEnabled() && !objectToWrap.hasReferences()) {
					remObject.close();
				}
			}
		} else {
			softClose();
		}
	}
	
	/**
	 * Returns the wrapped objects children.
	 * 
	 * @return the wrapped objects children.
	 */
	public TreeObject [] getChildren() {
		// This is null until a wrapped object is set, and an empty array when the wrapped object
		// has no children.
		return children;
	}
	
	public IAdaptable getAdaptable() {
		return getWrappedObject();
	}
	
	protected void updateDisplayName() {
		TreeObject objectToWrap = getWrappedObject();
		// With no wrapped object, the last known name is kept.
		if (objectToWrap != null) {
			displayName = objectToWrap.getDisplayName();
		}
	}
	
	protected void handleReplaceTreeObject(TreeObject oldObject, TreeObject newObject) {
		// Replacing some other object counts as a child change. Replacing the wrapped object
		// itself rewraps this wrapper.
		if (oldObject != objectToWrap) {
			this.rebuildChildren();
			getThis().fireChange(getThis());
		} else {
			setWrappedObject(newObject);
		}		
	}
	
}
