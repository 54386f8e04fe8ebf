package com.tallarix.rice.dashboardsuite.advanced.actions;

import com.tallarix.rice.dashboardsuite.Activator;
import com.tallarix.rice.dashboardsuite.advanced.views.AdvancedProductTreeView;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

/**
 * Clears the tree of an Advanced Tree View, first offering to save unsaved changes.
 */
public class ClearCustomFolderAction extends Action implements IViewActionDelegate {
    private AdvancedProductTreeView view;
    
    /**
     * The view is attached through init, so only an AdvancedProductTreeView is kept.
     */
    public ClearCustomFolderAction(String text, AdvancedProductTreeView view) {
        this(text);
        init(view);
    }

    public ClearCustomFolderAction(String text) {
        this();
        setText(text);
    }
    
    public ClearCustomFolderAction() {
        setImageDescriptor(Activator.getImageDescriptor("icons/atv/new-view.gif"));
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.ui.IViewActionDelegate#init(org.eclipse.ui.IViewPart)
     */
    public void init(IViewPart view) {
        // Any other part leaves the view null, which turns run into a no-op.
        if (view instanceof AdvancedProductTreeView) {
            this.view = (AdvancedProductTreeView) view;
        }
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.action.Action#run()
     */
    public void run() {
        if (view == null) {
            return;
        }
        
        // Ask the user if they want to save the current view
        if (view.isDirty()) {
            MessageDialog dialog = new MessageDialog(view.getSite().getShell(), "Save Changes", null,
                    new StringBuilder("Would you like to save your changes to ").append(view.getCustomViewName()).append(" ?").toString(),
                    MessageDialog.QUESTION, new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL, IDialogConstants.CANCEL_LABEL }, 0);
            // The result is the index of the button pressed: 0 Yes, 1 No, 2 Cancel, or -1 when the
            // prompt is closed with Escape or the window's close button.
            int result = dialog.open();
            // Yes saves before clearing, No clears and discards the changes, and Cancel or closing
            // the prompt leaves the view untouched.
            if (result == 0) {
                view.doSaveAs();
            } else if (result != 1) {
                return;
            }
        }
        
        view.clearTreeManager();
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
