package com.tallarix.rice.dashboardsuite.advanced.tree;

/**
 * A part that shows an Advanced Tree View tree.
 */
public interface IAdvancedTreeProvider {

	/**
	 * @return the root of the shown tree, or null if there is none
	 */
	public AdvancedProductTreeRoot getAdvancedTreeRoot();
}
