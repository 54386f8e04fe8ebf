package com.tallarix.rice.dashboardsuite.actions;

import org.eclipse.ui.IWorkbenchWindow;

/**
 * Opens an editor based on the selected object.  See more comments on
 * implementation in {@link AbstractOpenEditableObjectAction}.
 */
public class OpenEditableObjectAction extends AbstractOpenEditableObjectAction {

	/**
	 * see {@link AbstractOpenEditableObjectAction#AbstractOpenEditableObjectAction}.
	 */
    public OpenEditableObjectAction() {
        // The key passed up is the only difference from OpenWizardObjectAction, which passes
        // "wizard" instead.
        super("default");
    }

    /**
     * see {@link AbstractOpenEditableObjectAction#AbstractOpenEditableObjectAction}.
     * @param window of the action.
     */
    public OpenEditableObjectAction(IWorkbenchWindow window) {
        super(window, "default");
    }

}
