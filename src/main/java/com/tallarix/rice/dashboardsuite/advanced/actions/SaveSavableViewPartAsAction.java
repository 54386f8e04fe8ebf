package com.tallarix.rice.dashboardsuite.advanced.actions;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.ISaveablePart;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

/**
 * A saveable view part save as action that works from a view menu or tool bar
 *
 */
public class SaveSavableViewPartAsAction implements IViewActionDelegate {

	private ISaveablePart savePart = null;
	
	/**
	 * Create a new instance of SaveSavableViewPartAsAction
	 */
	public SaveSavableViewPartAsAction() {
	}

	public void init(IViewPart view) {
		// The adapter is tried first. An adaptable view returning null never reaches the direct
		// ISaveablePart check.
		if (view instanceof IAdaptable)
			savePart = ((IAdaptable) view).getAdapter(ISaveablePart.class);
		else if (view instanceof ISaveablePart)
			savePart = (ISaveablePart) view;
	}

	public void run(IAction action) {
		// Without a saveable part the action disables itself instead of saving.
		if (savePart != null)
			savePart.doSaveAs();
		else
			action.setEnabled(false);
	}

	public void selectionChanged(IAction action, ISelection selection) {
		// Enabled only when a saveable part was found during init.
		action.setEnabled(savePart != null);
	}

}
