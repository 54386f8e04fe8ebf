package com.tallarix.rice.dashboardsuite.dnd;

/**
 * Marks a tree object that may be dragged out of a product tree.
 */
public interface IDragableObject {
}
