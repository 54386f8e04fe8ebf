package com.tallarix.rice.dashboardsuite.actions;

import com.tallarix.rice.dashboardsuite.Activator;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

/**
 * Refreshes the product tree from the network.
 */
public class RefreshTreeAction implements IViewActionDelegate {

    /**
     * Does nothing.
     * @param view from parent e view.
     */
    public void init(IViewPart view) {
    }

    /**
     * Refreshes the tree held by the product tree manager from the network.
     * @param action do not use.
     */
    public void run(IAction action) {
    	// The selection is never consulted, so every run refreshes the whole tree held by the
    	// product tree manager.
    	Activator.getDefault().getProductTreeManager().refreshFromNetwork();
    }

    /**
     * Updates selection state.  Does not do anything at this time.
     * @param action to enable/disable.
     * @param selection to base this action off from.
     */
    public void selectionChanged(final IAction action, final ISelection selection) {
    }
}
