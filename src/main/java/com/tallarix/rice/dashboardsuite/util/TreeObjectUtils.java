package com.tallarix.rice.dashboardsuite.util;

import com.tallarix.rice.dashboardsuite.tree.IRemovableTreeObject;
import com.tallarix.rice.dashboardsuite.tree.TreeObject;
import com.tallarix.rice.dashboardsuite.tree.TreeParent;

import java.util.ArrayList;

/**
 * Utility class for doing operation on TreeObjects within the dashboard Explorer tree.
 */
public class TreeObjectUtils {

	/**
	 * Returns a list of TreeObjects that are IRemovableTreeObjects (removable from the tree).
	 * @param parent The TreeParent parent
	 * @return TreeObject[] from the tree's current contents that are removable.
	 */
	public static TreeObject[] getRemoveableTreeObjects(TreeParent parent){
		// Keeps the order of getChildren(). Returns a new, possibly empty, array and never null.
		TreeObject[] children = parent.getChildren();
		ArrayList<TreeObject> removables = new ArrayList<TreeObject>();
		for (TreeObject child : children) {
			if ( child instanceof IRemovableTreeObject){
				removables.add(child);
			}
		}
		return removables.toArray(new TreeObject[removables.size()]);
	}
}
