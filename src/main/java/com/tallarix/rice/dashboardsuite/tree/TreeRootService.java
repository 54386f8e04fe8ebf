/*
 * Keeps a registry of tree root objects with no duplicates, in the order they were first
 * registered, and reports registrations to listeners through a PropertyChangeSupport. Access to
 * the set is synchronized on the set itself, so callers on different threads see a consistent
 * snapshot.
 */
package com.tallarix.rice.dashboardsuite.tree;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Collection;
import java.util.LinkedHashSet;

public class TreeRootService implements ITreeRootService 
{
	/**
	 * LinkedHashSet keeps registration order and ignores duplicate adds; any code that reads or
	 * changes it should lock on the set, as the methods here do.
	 */
	public Collection<TreeObject> registeredRoots = new LinkedHashSet<TreeObject>();
	private PropertyChangeSupport support = new PropertyChangeSupport(this);
	
	public TreeRootService()
	{
		
	}

	@Override
	public TreeObject[] getCurrentRoots() 
	{
		synchronized(registeredRoots)
		{
			// Returns a copy taken under the lock, so callers can iterate it while roots change.
			return registeredRoots.toArray(new TreeObject[registeredRoots.size()]);
		}
	}

	@Override
	public void registerTreeRoot(TreeObject root) 
	{
		synchronized(registeredRoots)
		{
			registeredRoots.add(root);
		}
		
		// Fired outside the lock with an old value of null. Because the old and new values differ,
		// PropertyChangeSupport sends the event even when root was already registered.
		support.firePropertyChange(PROP_TREE_ROOTS, null, root);
	}

	@Override
	public void unregisterTreeRoot(TreeObject root) 
	{
		synchronized(registeredRoots)
		{
			registeredRoots.remove(root);
		}		
	}
	
	@Override
	public void addPropertyChangeListener(PropertyChangeListener l) 
	{
		support.addPropertyChangeListener(l);
	}

	@Override
	public void addPropertyChangeListener(String prop,
			PropertyChangeListener l) 
	{
		support.addPropertyChangeListener(prop, l);
	}

	@Override
	public void removePropertyChangeListener(PropertyChangeListener l) 
	{
		support.removePropertyChangeListener(l);
	}

	@Override
	public void removePropertyChangeListener(String prop,
			PropertyChangeListener l) 
	{
		support.removePropertyChangeListener(prop, l);
	}
}
