/*
 * Each action holds one view descriptor, takes its label and image from it at construction, and on
 * run opens that view by its id.
 */
package com.tallarix.rice.dashboardsuite.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.views.IViewDescriptor;

/**
 * Shows a view in the active page of the active window.
 */
public class ShowViewAction extends Action {

	private IViewDescriptor desc;

	public ShowViewAction(IViewDescriptor desc) {
		super(desc.getLabel(), desc.getImageDescriptor());
		this.desc = desc;
	}

	@Override
	public void run() {
		try {
			// If the view cannot be created, the exception is printed and the action does nothing
			// more.
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(desc.getId());
		} catch (PartInitException e) {
			e.printStackTrace();
		}
	}
}
