package com.tallarix.rice.dashboardsuite.actions;

import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.NewWizardDropDownAction;

/**
 * Tool bar drop-down of the new-wizard shortcuts ({@link ShowNewWizardContributionItem}); pressing
 * the button opens the New wizard dialog.
 */
public class ShowNewWizardDropdown extends NewWizardDropDownAction {

	public ShowNewWizardDropdown(IWorkbenchWindow window) {
		super(window, ActionFactory.NEW.create(window), new ShowNewWizardContributionItem(window));
	}
}
