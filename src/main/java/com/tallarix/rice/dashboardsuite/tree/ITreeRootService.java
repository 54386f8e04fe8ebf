package com.tallarix.rice.dashboardsuite.tree;

import java.beans.PropertyChangeListener;

/**
 * A service interface to allow for registration of <strong>TreeRoot</strong>
 * classes to other bundles.
 */
public interface ITreeRootService {
	/**
	 * A constant string used to represent the property change for a changed
	 * tree root list.
	 */
	public static final String PROP_TREE_ROOTS = "TreeRoots";

	/**
	 * Returns a list of the current roots of the tree.
	 * 
	 * @return a TreeObject[] member variable.
	 */
	public TreeObject[] getCurrentRoots();

	/**
	 * Registers the given TreeObject as a root of the overall Dashboard Suite
	 * tree.
	 * 
	 * @param obj
	 *            a TreeObject to add to the listing of the roots in the tree.
	 */
	public void registerTreeRoot(TreeObject obj);

	/**
	 * Unregisters the given TreeObject as one of the roots in the tree.
	 * 
	 * @param obj
	 *            a TreeObject to remove from the listing of roots in the tree.
	 */
	public void unregisterTreeRoot(TreeObject obj);

	/**
	 * Adds a property change listener for the given property name.
	 * 
	 * @param name
	 *            a String member variable.
	 * @param listener
	 *            a PropertyChangeListener member variable.
	 */
	public void addPropertyChangeListener(String name,
			PropertyChangeListener listener);

	/**
	 * Adds a property change listener for all property changes.
	 * 
	 * @param listener
	 *            a PropertyChangeListener member variable.
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener);

	/**
	 * Removes a property change listener for the given property name.
	 * 
	 * @param name
	 *            a String member variable.
	 * @param listener
	 *            a PropertyChangeListener member variable.
	 */
	public void removePropertyChangeListener(String name,
			PropertyChangeListener listener);

	/**
	 * Removes a property change listener for all changes.
	 * 
	 * @param listener
	 *            a PropertyChangeListener member variable.
	 */
	public void removePropertyChangeListener(
			PropertyChangeListener listener);
}
