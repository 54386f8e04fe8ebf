package com.tallarix.rice.dashboardsuite.actions;

import com.tallarix.rice.dashboardsuite.tree.TreeObject;
import com.tallarix.rice.dashboardsuite.tree.TreeParent;
import com.tallarix.rice.dashboardsuite.util.TreeObjectSaveable;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;

/**
 * 
 * An abstract class that extends Action and provides a static method
 * to prompt for saving (or not) an IAdaptable object that adapts to
 * a <code>TreeObjectSaveable</code>.
 * 
 * It is a convenience action.
 * 
 */
public abstract class CheckSaveableAction extends Action {
    /**
     * Given an <code>IAdaptable</code> object, if that object adapts
     * to an object that implements the <code>TreeObjectSaveable</code>
     * interface, we'll check for saving. That object may
     * also be a <code>TreeParent</code> object that contains children,
     * in which case we'll iterate over the children looking for objects
     * that may be saved.
     * 
     * @param objectToCheck the object to check for possible saving. May be
     * <code>null</code>.
     * 
     * @param allowCancel if <code>true</code> will display three buttons
     * allowing saving, not-saving, or cancelling of this event
     * 
     * @return <code>SWT.NO</code>, <code>SWT.CANCEL</code>, or the result of
     * <code>TreeObjectSaveable.promptAndSave()</code>. If any of the save
     * events show <code>SWT.CANCEL</code> on behalf of the user then
     * <code>SWT.CANCEL</code> is returned.
     */
    public static int checkSave(IAdaptable objectToCheck, boolean allowCancel) {   
        // A null object has nothing to save and never blocks the caller.
        if (objectToCheck == null) {
            return SWT.NO;
        }
        
        // The adapter takes precedence. A TreeParent that adapts to TreeObjectSaveable is prompted
        // once, and its children are not visited.
        TreeObjectSaveable tos = objectToCheck.getAdapter(TreeObjectSaveable.class);

        if (tos == null) {
            TreeParent treeParent = null;
            if (objectToCheck instanceof TreeParent) {
                treeParent = (TreeParent) objectToCheck;
            }
            // Children are checked depth-first. The first SWT.CANCEL stops the remaining children
            // and propagates up.
            if (treeParent != null && treeParent.hasChildren()) {
                for (TreeObject obj : treeParent.getChildren()) {
                    // Recursively check all children...
                    if (checkSave(obj, allowCancel) == SWT.CANCEL) {
                        return SWT.CANCEL;
                    }
                }
                // Child answers other than cancel collapse to SWT.NO, even if some children were
                // saved.
                return SWT.NO;
            }
            return SWT.NO;
        }
        try {
            // With allowCancel false, the prompt offers no cancel choice.
            return tos.promptAndSave(allowCancel);
        } catch (CoreException ex) {
            if (tos != null) {
                // Display.getCurrent() is non-null only on the UI thread, so this method must run
                // there.
                MessageDialog.openError(
                        Display.getCurrent().getActiveShell(),
                        "Unable to Save",
                        "Exception while saving "
                                + tos.getName()
                                + ":\n"
                                + ex.getClass().getName()
                                + "\n"
                                + ex.getMessage());
                // A failed save aborts the whole operation only when cancelling is allowed.
                // Otherwise it counts as not saved.
                if (allowCancel) {
                    return SWT.CANCEL;
                }
            }
            return SWT.NO;
        }
    }
}
