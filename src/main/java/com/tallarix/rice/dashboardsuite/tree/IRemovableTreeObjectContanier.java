package com.tallarix.rice.dashboardsuite.tree;

/**
 * An interface to allow for contained tree objects to be consolidated down
 * and for removal of these contained objects.
 */
public interface IRemovableTreeObjectContanier {
	/**
	 * Returns the set of TreeObjects which are currently consolidated into this
	 * parent object.
	 */
	public TreeObject[] getRemoveableTreeObjects();
}
