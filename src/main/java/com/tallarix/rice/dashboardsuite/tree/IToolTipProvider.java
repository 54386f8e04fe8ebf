package com.tallarix.rice.dashboardsuite.tree;

/**
 * An interface to support the ability to show a tooltip for a TreeObject.
 */
public interface IToolTipProvider {
	/**
	 * Retrieves the text of the tooltip to show.
	 * 
	 * @return a String member variable.
	 */
	public String getToolTipText();
}
