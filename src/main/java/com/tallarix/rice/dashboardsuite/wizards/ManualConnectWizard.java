package com.tallarix.rice.dashboardsuite.wizards;

import com.tallarix.rice.dashboardsuite.Activator;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public class ManualConnectWizard extends Wizard implements INewWizard {

	private ManualConnectionWizardPage page;
	
	private static final int SHELL_WIDTH = 625;
	private static final int SHELL_HEIGHT = 450;
	/**
	 * The ID of this wizard.
	 */
	public static final String ID = "com.tallarix.rice.dashboardsuite.wizards.ManualConnectWizard"; //$NON-NLS-1$
	
	/**
	 * Creates a wizard
	 */
	public ManualConnectWizard() {
		super();
		// The page runs detection inside a progress dialog.
		setNeedsProgressMonitor(true);
	}

	/**
	 * Adding the page to the wizard.
	 */
	public void addPages() {
		page = new ManualConnectionWizardPage();
		addPage(page);
	}

	/**
	 * This method is called when 'Finish' button is pressed in
	 * the wizard. Adds the detected device to the product tree.
	 */
	public boolean performFinish() {

		// Finish succeeds only when settings were detected for the address still in the field and
		// the product tree accepts them. Returning false keeps the wizard open.
		if (page.getAutoDetectedSettings() != null) {
			if (Activator.getDefault().getProductTreeManager().addProduct(page.getAutoDetectedSettings(), true)!=null) {
				return true;
			}
		}
		
		return false;
	}
	
	public void init(IWorkbench workbench, IStructuredSelection selection) {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.Wizard#createPageControls(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public void createPageControls(Composite pageContainer) {
		super.createPageControls(pageContainer);

		setWindowTitle("Manually Detect Device");
		
		// The shell exists only once the page controls are created, so the fixed 625 x 450 size is
		// applied after the super call.
		getContainer ().getShell ().setSize(SHELL_WIDTH, SHELL_HEIGHT);
		
	}

}
