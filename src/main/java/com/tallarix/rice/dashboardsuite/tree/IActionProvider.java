package com.tallarix.rice.dashboardsuite.tree;

import org.eclipse.jface.action.IAction;

/**
 * For objects that offer one default action to perform on them.
 */
public interface IActionProvider {
	/**
	 * Gets the default IAction that can be performed on this object.
	 * @return default action for this object
	 */
	public IAction getDefaultAction();
}
