package com.tallarix.rice.dashboardsuite.advanced.actions;

import com.tallarix.rice.dashboardsuite.Activator;
import com.tallarix.rice.dashboardsuite.advanced.views.AdvancedProductTreeView;
import com.tallarix.rice.fileaccess.utils.StateFileUtils;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

/**
 * Permanently deletes the saved file of an Advanced Tree View, then closes or clears that view.
 */
public class DeleteCustomFolderAction extends Action implements IViewActionDelegate {
    private AdvancedProductTreeView view;
    
    public DeleteCustomFolderAction(String text, AdvancedProductTreeView view) {
        this(text);
        init(view);
    }

    public DeleteCustomFolderAction(String text) {
        this();
        setText(text);
    }
    
    public DeleteCustomFolderAction() {
        setImageDescriptor(Activator.getImageDescriptor("icons/atv/delete-node.png"));
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.ui.IViewActionDelegate#init(org.eclipse.ui.IViewPart)
     */
    public void init(IViewPart view) {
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
        
        // Ask the user if they want to delete the current view
        boolean delete = MessageDialog.openQuestion(view.getSite().getShell(), "Delete Advanced Tree View", 
            new StringBuilder("Are you sure you want to permanently delete ").append(view.getCustomViewName()).append("?\nThis action cannot be undone.").toString());
        // Declining the confirmation leaves both the file and the view unchanged.
        if (!delete) {
            return;
        }
        
        // A view with no name has no saved file, so neither the delete nor the close prompt
        // happens.
        String storeName = view.getCustomViewName();
        if (storeName != null) {
            IFileStore store = StateFileUtils.getStateFile(storeName, AdvancedProductTreeView.STATE_TYPE);
            // A missing state file is skipped quietly, and the user is still asked about closing
            // the view.
            if ((store != null) && store.fetchInfo().exists()) {
                try {
                    store.delete(EFS.NONE, null);
                } catch (CoreException e) {
                    // A failed delete shows an error but still goes on to the close prompt.
                    MessageDialog.openError(view.getSite().getShell(), "Error", 
                            new StringBuilder("Unable to delete ").append(storeName).append(".\n").append(e.getLocalizedMessage()).toString());
                }
            }
            
            // Ask the user if they want to close the current view
            if (MessageDialog.openQuestion(view.getSite().getShell(), "Close Window", "Would you like to close this Advanced Tree View window?")) {
                // Closing hides the view part, while keeping it open only empties its tree. The
                // tree is emptied first here too, else the closing view saves the deleted file again.
                view.clearTreeManager();
                view.getSite().getPage().hideView(view);
            } else {
                view.clearTreeManager();
            }
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
     */
    public void run(IAction action) {
        // New, unsaved views are skipped here, but calling run() directly has no such check.
        if (view != null && !view.isNew()) {
            // All of the work is done in the run() method above if we are not a new (not yet saved) view 
            run();
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection) {
        // We don't care about the selected object
    }
}
