package com.tallarix.rice.dashboardsuite.tree;

/**
 * An interface to listen for changes to a TreeObject.
 */
public interface ITreeObjectListener {

	/**
	 * Called when a tree object has changed in one of its properties.
	 */
	public void treeObjectUpdated(TreeObject obj);

	/**
	 * Called when a tree object has been closed.
	 */
	public void treeObjectClosed(TreeObject obj);

	/**
	 * Called when a node should be replaced with another one.
	 */
	public void replaceTreeObject(TreeObject existingNode,
			TreeObject newNode);
}
