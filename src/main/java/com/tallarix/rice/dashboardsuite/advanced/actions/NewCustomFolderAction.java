/*
 * Opens a new, empty instance of the tree view in the active page of a workbench window. The
 * window comes from the constructor or from init, which takes it from the view site, and run does
 * nothing while it is null. Each run asks for a secondary id built from the current time in
 * milliseconds, so repeated runs open separate instances.
 */
package com.tallarix.rice.dashboardsuite.advanced.actions;

import com.tallarix.rice.dashboardsuite.Activator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;

public class NewCustomFolderAction extends Action implements IViewActionDelegate {
    private IWorkbenchWindow window;
    
    /**
     * Used when the workbench creates the delegate; window stays null until init sets it.
     */
    public NewCustomFolderAction(){
    }
    
    public NewCustomFolderAction(IWorkbenchWindow window, String text) {
        // The text and the new-view icon label the action wherever it is placed in a menu or
        // toolbar.
        super(text, Activator.getImageDescriptor("icons/atv/new-view.gif"));
        this.window = window;
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.ui.IViewActionDelegate#init(org.eclipse.ui.IViewPart)
     */
    public void init(IViewPart view) {
        // A null view clears the window, so a later run does nothing.
        if (view != null) {
            window = view.getViewSite().getWorkbenchWindow();
        } else {
            window = null;
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.action.Action#run()
     */
    public void run() {
        if (window != null) {
            try {
                window.getActivePage().showView("com.tallarix.rice.dashboardsuite.advanced.views.AdvancedProductTreeView", 
                        new StringBuilder("com.tallarix.rice.dashboardsuite.advanced.views.AdvancedProductTreeView.").append(String.valueOf(System.currentTimeMillis())).toString(), 
                        IWorkbenchPage.VIEW_ACTIVATE);
            } catch (PartInitException e) {
                // A failure to create the view is shown to the user rather than thrown.
                MessageDialog.openError(window.getShell(), "Error", new StringBuilder("Error opening view:").append(e.getMessage()).toString());
            }
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
     */
    public void run(IAction action) {
        // All of the work is done in the run() method above
        run();
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection) {
        // We don't care about the selected object
    }
}
