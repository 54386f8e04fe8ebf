package com.tallarix.rice.dashboardsuite.actions;

import org.eclipse.ui.IWorkbenchWindow;

/**
 * Opens an editor based on the selected object in "wizard mode."
 * See more comments on implementation in
 * {@link AbstractOpenEditableObjectAction}.
 */
public class OpenWizardObjectAction
		extends AbstractOpenEditableObjectAction {

	/**
	 * Constructor for the opening wizard action.
	 * @param window to start in.
	 * @param wizardOnly not used; the action always opens in wizard mode.
	 */
	public OpenWizardObjectAction(
			IWorkbenchWindow window, boolean wizardOnly) {
		// Both constructors pass the same "wizard" key, so the opening mode is fixed however the
		// action is built.
		super(window, "wizard");
	}

	/**
	 * zero-parameter Constructor for the opening wizard action.
	 * see {@link AbstractOpenEditableObjectAction#AbstractOpenEditableObjectAction}.
	 */
	public OpenWizardObjectAction() {
		super("wizard");
	}
}
