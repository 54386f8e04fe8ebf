package com.tallarix.rice.dashboardsuite.tree;

/**
 * Used by ConnectableTreeObjectComparator for grouping. A null category sorts as "".
 */
public interface ICategorizedObject {
	
    /**
     * Gets the category of this object.
     * 
     * @return the category.
     */
    String getCategory();

}
