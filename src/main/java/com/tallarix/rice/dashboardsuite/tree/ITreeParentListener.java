package com.tallarix.rice.dashboardsuite.tree;

/**
 * An additional set of callbacks for the TreeParent object to allow for
 * changes to the number and content of its sub children.
 */
public interface ITreeParentListener extends ITreeObjectListener {
	/**
	 * Called when a new child object has been added to the given parent.
	 */
	public void treeObjectAdded(TreeParent parent, TreeObject newNode);

	/**
	 * Notifies the listener when the given node is removed from a given
	 * parent.
	 */
	public void treeObjectRemoved(TreeParent parent,
			TreeObject removedNode);

	/**
	 * Notifies the listener when all the children are removed from a parent.
	 */
	public void treeChildrenCleared(TreeParent parent);
}
