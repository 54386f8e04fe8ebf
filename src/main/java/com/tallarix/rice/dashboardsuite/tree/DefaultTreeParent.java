package com.tallarix.rice.dashboardsuite.tree;

/**
 * Its display name is always empty, so it sorts ahead of named objects by name.
 */
public class DefaultTreeParent extends TreeParent {

	/**
	 * Default for a parent's display name is to return an empty string ("")
	 */
	@Override
	public String getDisplayName() {
		return ""; //$NON-NLS-1$
	}

}
