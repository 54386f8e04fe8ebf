/*
 * Adds a child TreeFolder, named by the user, under the folder selected in a tree, or under the
 * custom folder root of the bound view when no folder is selected. selectionChanged records the
 * selected folder and enables the action when there is one, or when the bound view has a tree and
 * the selection is empty. run then asks for the name and adds the child. init or setActivePart
 * must set window before run, since the name dialog uses its shell.
 */
package com.tallarix.rice.dashboardsuite.advanced.actions;

import com.tallarix.rice.dashboardsuite.advanced.tree.TreeFolder;
import com.tallarix.rice.dashboardsuite.advanced.views.AdvancedProductTreeView;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;

public class NewFolderAction implements IObjectActionDelegate, IViewActionDelegate {
    
    /**
     * Target folder for the next run; reset by each selectionChanged.
     */
    private TreeFolder selectedObject = null;
    private IWorkbenchWindow window;
    private AdvancedProductTreeView view;
    
    /** Run the action on the selected object.
     * 
     * @param action calling action
     */
    public void run(IAction action) {
        if ((selectedObject == null) && (view != null) && (view.getAdvancedTree() != null)) {
            // The fallback root is kept in selectedObject, so later runs reuse it until the
            // selection changes.
            selectedObject = view.getAdvancedTree().getCustomFolderRoot();
        }
        
        if (selectedObject != null) {
            InputDialog dlg = new InputDialog(
                    window.getShell(),
                    "Create New Folder",
                    "Folder Name:",
                    "New Folder",
                    new IInputValidator(){
                        // Every text is accepted, so an empty or repeated name becomes a folder as
                        // it is.
                        public String isValid(String newText) {
                            // Any folder name is accepted
                            return null;
                        }});
            
            if (dlg.open() == Window.OK) {
                selectedObject.addChild(new TreeFolder(dlg.getValue()));
            }
        }
    }
    
    /** Notify the action that the selection has changed.
     * 
     * @param action calling action
     * @param selection new selection
     */
    public void selectionChanged(IAction action, ISelection selection) {
        // Cleared first so a selection without a folder leaves nothing over from the previous one.
        selectedObject = null;
        
        if(selection instanceof IStructuredSelection) {
            Object element = ((IStructuredSelection)selection).getFirstElement();
            
            if (element instanceof IAdaptable) {
                IAdaptable adaptable = (IAdaptable)element;
                // Elements that adapt to TreeFolder count as folders; others leave selectedObject
                // null.
                TreeFolder tmpSelectedObject = adaptable.getAdapter(TreeFolder.class);
                if (tmpSelectedObject != null) {
                    selectedObject = tmpSelectedObject;
                }
            }
        }
        
        // For example, a bound view with a tree and an empty selection enables the action for the
        // root, while a selected element that is not a folder disables it.
        action.setEnabled((selectedObject != null) || 
                ((view != null) && (view.getAdvancedTree() != null) && ((selection == null) || selection.isEmpty())));
    }
    
    /** Called to let this action know that it is being removed.
     * 
     */
    public void dispose() {
        // Nothing to do right now
    }

    /** Initialize the action.
     * 
     * @param view calling view part
     */
    public void init(IViewPart view) {
        if (view != null) {
            window = view.getSite().getWorkbenchWindow();
        }
        if (view instanceof AdvancedProductTreeView) {
            this.view = (AdvancedProductTreeView)view;
        }
    }
    
    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
        // Object contributions get the window from the target part; view stays null, so only a
        // selected folder can be the target.
        window = targetPart.getSite().getWorkbenchWindow();
    }
}
