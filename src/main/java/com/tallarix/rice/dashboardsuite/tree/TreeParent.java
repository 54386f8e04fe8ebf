/*
 * Keeps an ordered list of child tree nodes and makes this node their parent, so that events from
 * the children are raised again from here. addChild sets the child's parent, takes the child away
 * from any previous parent and attaches two listeners to it. removeChild detaches those listeners
 * and clears the parent link. Child notices (added, removed, cleared, updated, closed, replaced)
 * and some property changes (hidden, "node-category", "dirty") are passed on to this node's own
 * listeners. A closed child is removed, and a replaced child is swapped out for its successor.
 */
package com.tallarix.rice.dashboardsuite.tree;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

public abstract class TreeParent extends TreeObject 
{
	/**
	 * One instance is shared by all children: it is attached in addChild and detached in
	 * removeChild. It re-raises child events through this node's own fire methods, so a change
	 * deep in the tree climbs through each ancestor that holds the same listener on its child.
	 */
	private ITreeParentListener treeObjectListener = new ITreeParentListener() 
	{
		
		@Override
		public void treeObjectUpdated(TreeObject obj) 
		{
			fireChange(obj);
		}
		
		@Override
		public void treeChildrenCleared(TreeParent source) 
		{
			fireChildrenCleared(source);
		}
		
		@Override
		public void treeObjectAdded(TreeParent source, TreeObject newNode) 
		{
			fireChildAdded(source, newNode);
		}
		
		@Override
		public void treeObjectRemoved(TreeParent source, TreeObject removedNode) 
		{
			fireChildRemoved(source, removedNode);
		}
		
		@Override
		public void treeObjectClosed(TreeObject obj) 
		{
			//By default we remove any children that have been closed
			removeChild(obj);
		}

		@Override
		public void replaceTreeObject(TreeObject oldObject, TreeObject newObject) {
			handleReplaceTreeObject(oldObject, newObject);
		}
		
	};
	
	/**
	 * The default swap removes the old child first (firing its removal) and then appends the new
	 * one, so the new child ends up last in the list rather than in the old child's place.
	 */
	protected void handleReplaceTreeObject(TreeObject oldObject,
			TreeObject newObject) {
		removeChild(oldObject);
		addChild(newObject);
	}

	/**
	 * Shared by all children in the same way as treeObjectListener; it sends every child property
	 * change to handleChildPropertyChange, which decides what to pass on.
	 */
	private IPropertyChangeListener bubblePropertyChangeListener = new IPropertyChangeListener()
	{
		@Override
		public void propertyChange(PropertyChangeEvent event)
		{
			handleChildPropertyChange(event);
		}
	};
	
	/**
	 * CopyOnWriteArrayList iterators read a snapshot, so loops over the children here keep working
	 * while children are added or removed, including the removals inside clearChildren.
	 */
	private volatile List<TreeObject> children = new CopyOnWriteArrayList<TreeObject>();
	
	/**
	 * Membership uses the list's equals() test on direct children only; null or an empty parent
	 * gives false.
	 */
	public boolean contains(TreeObject object)
	{
		if(object != null && hasChildren())
		{
			return children.contains(object);
		}
		
		return false;
	}
	/**
	 * Determines recursively if a child (not immediate) is contained within the children and sub children.
	 * @param object
	 * @return true if the object is a child
	 */
	public boolean containsRecursive(TreeObject object) {
		// Depth first: direct children are checked before descending into each child that is
		// itself a TreeParent. Example: grandchild G under child C gives contains(G) false, then
		// C.containsRecursive(G) true.
		if (object != null && hasChildren()) {
			if (contains(object)) return true;
			TreeObject[] childs = getChildren();
			for (int i = 0; i < childs.length; i++) {
				if (childs[i] instanceof TreeParent && ((TreeParent)childs[i]).containsRecursive(object)) return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns false without any events for null or for a child already in the list. The parent is
	 * set before the old parent is told to remove the child; since that removal only clears the
	 * parent link when it still points at the old parent, the child keeps this node as its parent.
	 */
	public synchronized boolean addChild(TreeObject child, boolean fireChange)
	{
		if(child != null && !contains(child))
		{
			// Read before setParent overwrites it, so the previous owner can still be found.
			TreeParent oldParent = child.getParent();
			children.add(child);
			child.setParent(this);
			child.addTreeObjectListener(treeObjectListener);
			child.addPropertyChangeListener(bubblePropertyChangeListener);
			if(oldParent != null && oldParent != this)
				oldParent.removeChild(child);
			if(fireChange)
			{
				fireChildAdded(this, child);
				fireChange(this);
			}
			return true;
		}
		
		return false;
	}
	
	public boolean addChild(TreeObject child)
	{
		return addChild(child, true);
	}
	
	/**
	 * The list, parent link and listeners are changed under the lock, and the events are fired
	 * after it is released. The return value says whether the child was actually in the list;
	 * child must be non-null because getParent is called on it.
	 */
	public boolean removeChild(TreeObject child, boolean fireChange)
	{
		boolean wasRemoved = false;
		synchronized(this)
		{
			wasRemoved = children.remove(child);
			if(child.getParent() == this)
			{
				//Only null out the parent if we are that parents child
				child.setParent(null);
			}
			child.removeTreeObjectListener(treeObjectListener);
			child.removePropertyChangeListener(bubblePropertyChangeListener);
		}
		
		if(fireChange)
		{
			fireChildRemoved(this, child);
			fireChange(this);
		}
		
		return wasRemoved;
	}
	
	public boolean removeChild(TreeObject child)
	{
		return removeChild(child, true);
	}
	
	/**
	 * Children are removed one at a time with events turned off. Then exactly one cleared event
	 * and one change event are fired, even when there were no children to remove.
	 */
	public synchronized void clearChildren()
	{
		if(hasChildren() && children != null)
		{
			Iterator<TreeObject> it = children.iterator();
			
			while(it.hasNext())
			{
				removeChild(it.next(), false);
			}
		}		
		fireChildrenCleared(this);
		fireChange(this);
	}
	
	/**
	 * Only listeners that implement ITreeParentListener are told. A
	 * ConcurrentModificationException from next() or from a listener is caught inside the loop, so
	 * iteration goes on with hasNext.
	 */
	protected void fireChildAdded(TreeParent source, TreeObject added)
	{
		Iterator<ITreeObjectListener> it = getListeners().iterator();
		while(it.hasNext())
		{
			try
			{
				ITreeObjectListener nextElem = it.next();
				if(nextElem instanceof ITreeParentListener)
				{
					((ITreeParentListener)nextElem).treeObjectAdded(source, added);
				}
			}
			catch(ConcurrentModificationException e)
			{
				//Ignore
			}
		}
	}
	
	protected void fireChildRemoved(TreeParent source, TreeObject removed)
	{		
		Iterator<ITreeObjectListener> it = getListeners().iterator();
		while(it.hasNext())
		{
			try
			{
				ITreeObjectListener nextElem = it.next();
				if(nextElem instanceof ITreeParentListener)
				{
					((ITreeParentListener)nextElem).treeObjectRemoved(source, removed);
				}
			}
			catch(ConcurrentModificationException e)
			{
				//Ignore
			}
		}
	}	
	
	protected void fireChildrenCleared(TreeParent source)
	{
		Iterator<ITreeObjectListener> it = getListeners().iterator();
		while(it.hasNext())
		{
			try
			{
				ITreeObjectListener nextElem = it.next();
				if(nextElem instanceof ITreeParentListener)
				{
					((ITreeParentListener)nextElem).treeChildrenCleared(source);
				}
			}
			catch(ConcurrentModificationException e)
			{
				//Ignore
			}
		}
	}	
	
	protected List<TreeObject> getChildList() 
	{
		return children;
	}
	
	/**
	 * Builds a new array on each call, so changing the returned array does not change the child
	 * list.
	 */
	public TreeObject [] getChildren()
	{
		return children.toArray(new TreeObject[children.size()]);
	}
	
	public boolean hasChildren()
	{
		if(children.size() > 0)
			return true;

		return false;
	}
	/**
	 * Null entries and hidden children are skipped; an empty list gives false.
	 */
	public boolean hasVisibleChildren()
	{
		// Step through each child to see if it is visible
		for(TreeObject obj : getChildList())
		{
			if(obj != null && !obj.isHidden())
				return true;
		}

		return false;
	}
	
	/**
	 * A hidden change is passed on only when its source is a direct child of this node.
	 * "node-category" and "dirty" are passed on whatever their source, and only "dirty" passes
	 * without a tree change event. Any other property is dropped.
	 */
	protected void handleChildPropertyChange(PropertyChangeEvent event)
	{
		if(event != null && PROP_HIDDEN.equals(event.getProperty()) &&
			event.getSource() instanceof TreeObject && ((TreeObject)event.getSource()).getParent() == this)
		{
			firePropertyChange(event);
			fireChange(this);
		}
		else if(event != null && "node-category".equals(event.getProperty())) //$NON-NLS-1$
		{
			firePropertyChange(event);
			//Force the category node and its children to update
			fireChange(this);
		}
		else if(event != null && "dirty".equals(event.getProperty())) //$NON-NLS-1$
		{
			firePropertyChange(event);
		}
	}
	
}
