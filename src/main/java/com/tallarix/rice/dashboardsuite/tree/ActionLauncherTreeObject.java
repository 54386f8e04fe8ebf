package com.tallarix.rice.dashboardsuite.tree;

import com.tallarix.rice.dashboardsuite.util.IImageDescriptorProvider;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Action launcher tree object. The object provides the given action as its
 * default action.
 * 
 */
public class ActionLauncherTreeObject extends TreeParent implements IImageDescriptorProvider, IActionProvider {

	private IAction action;

	/**
	 * Creates a new action launcher tree object with the given action.
	 * 
	 * @param action
	 *            the action to execute
	 */
	public ActionLauncherTreeObject(IAction action) {
		super();
		// action is stored without a check. The getters below dereference it, so it must be
		// non-null.
		this.action = action;
	}

	@Override
	public IAction getDefaultAction() {
		return action;
	}

	@Override
	public ImageDescriptor getImageDescriptor(int size) {
		// The size argument is ignored and every size gets the action's single descriptor.
		return action.getImageDescriptor();
	}

	@Override
	public String getDisplayName() {
		return action.getText();
	}

}
