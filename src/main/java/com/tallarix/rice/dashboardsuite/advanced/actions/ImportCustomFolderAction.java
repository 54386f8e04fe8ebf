/*
 * Imports a tree view file chosen by the user as a named state file and then shows it. doImport
 * asks for the file and rejects it unless AdvancedProductTreeRoot.validateAdvancedTreeManagerFile
 * accepts it. It then asks for a view name that StateFileUtils accepts, confirms replacing an
 * existing state file of that name, copies the file over, and returns the name or null. run loads
 * that name into the bound view, or, with no view, opens a new view instance in the window and
 * loads it there. The class serves both as a view delegate and as a window delegate. One of the
 * init methods must set window before run, since every dialog uses its shell.
 */
package com.tallarix.rice.dashboardsuite.advanced.actions;

import com.tallarix.rice.dashboardsuite.Activator;
import com.tallarix.rice.dashboardsuite.advanced.tree.AdvancedProductTreeRoot;
import com.tallarix.rice.dashboardsuite.advanced.views.AdvancedProductTreeView;
import com.tallarix.rice.fileaccess.utils.StateFileUtils;

import java.io.File;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PartInitException;

public class ImportCustomFolderAction extends Action implements IViewActionDelegate, IWorkbenchWindowActionDelegate {
    /**
     * Set only when created for, or initialised by, an AdvancedProductTreeView; while null, run
     * opens a fresh view instead.
     */
    private AdvancedProductTreeView view;
    /**
     * Shell owner for all dialogs and the window in which a new view is opened.
     */
    private IWorkbenchWindow window;
    
    public ImportCustomFolderAction(String text, AdvancedProductTreeView view) {
        this(text);
        init(view);
    }

    public ImportCustomFolderAction(String text) {
        this();
        setText(text);
    }
    
    public ImportCustomFolderAction() {
        setImageDescriptor(Activator.getImageDescriptor("icons/atv/import-view.gif"));
    }
    
    /** Implementation of IWorkbenchWindowActionDelegate init interface.
            * 
            * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org.eclipse.ui.IWorkbenchWindow)
            */
    public void init(IWorkbenchWindow window) {
        // Window delegates get no view here, so unless one came through the constructor, run opens
        // a new view for the import.
        this.window = window;
    }

    /** Implementation of IViewActionDelegate init interface.
     * 
     * @see org.eclipse.ui.IViewActionDelegate#init(org.eclipse.ui.IViewPart)
     */
    public void init(IViewPart view) {
        // The window is taken from any view part, even one that is not a tree view, so the dialogs
        // still have a shell.
        this.window = view.getSite().getWorkbenchWindow();
        if (view instanceof AdvancedProductTreeView) {
            this.view = (AdvancedProductTreeView) view;
        }
    }

    /** Do the Import action.  This will be used by the actions when they are run.
     * 
     * @return name of the imported view or null if the user cancelled, the file is not valid or
     * it could not be copied
     */
    public String doImport() {
        // Ask the user which file to import
        FileDialog fd = new FileDialog(window.getShell(), SWT.OPEN);
        fd.setFilterNames(new String[] { "Advanced Tree View (*.folderview)", "All Files (*.*)" });
        fd.setFilterExtensions(new String[] { "*.folderview", "*.*" });
        fd.setText("Import Advanced Tree View");
        // open returns null when the user cancels, which ends the import with a null result.
        String path = fd.open();
        if (path != null) {
            // Validate the import file
            File file = new File(path);
            IFileStore store = EFS.getLocalFileSystem().getStore(file.toURI());
            // An invalid file only gets an error message; no name is asked for and null is
            // returned.
            if (AdvancedProductTreeRoot.validateAdvancedTreeManagerFile(store)) {
                String newName = null;
                // get user desired name and save
                String fileName = store.getName();
                // The default name drops a .folderview or .xml suffix, matched case-insensitively:
                // "Sales.FolderView" gives "Sales", while "Sales.txt" is kept whole.
                if (fileName.toLowerCase().endsWith(".folderview")) {
                    fileName = fileName.substring(0, fileName.length() - ".folderview".length());
                } else if  (fileName.toLowerCase().endsWith(".xml")) {
                    fileName =  fileName.substring(0, fileName.length() - ".xml".length());
                }
                // The dialog shows the validator's message and keeps OK disabled while it is
                // non-null, so only names StateFileUtils accepts come back.
                InputDialog dlg = new InputDialog(window.getShell(), "Save Advanced Tree View", "View Name:", fileName, new IInputValidator() {
                    public String isValid(String newText) {
                        if (!StateFileUtils.isValidStateFileName(newText, AdvancedProductTreeView.STATE_TYPE)) {
                            return new StringBuilder("\"").append(newText).append("\" is not a valid Advanced Tree View name.").toString();
                        }
                        return null;
                    }});
                boolean doSave = false;
                // Each OK with a name already in use asks to replace it; answering no shows the
                // name dialog again, and Cancel leaves doSave false.
                while (dlg.open() == Window.OK) {
                    boolean overwrite = true;
                    if (StateFileUtils.stateFileExists(dlg.getValue(), AdvancedProductTreeView.STATE_TYPE)) {
                        overwrite = MessageDialog.openQuestion(window.getShell(), "Replace Advanced Tree View", 
                            new StringBuilder("An Advanced Tree View with the name \"").append(dlg.getValue()).append("\" already exists.\nWould you like to replace it?").toString());
                    }
                    if (overwrite) {
                        doSave = true;
                        newName = dlg.getValue();
                        break;
                    }
                }
                
                if (!doSave) {
                    return null;
                }
                
                try {
                    // EFS.OVERWRITE lets the copy replace the state file the user agreed to
                    // replace.
                    store.copy(StateFileUtils.getStateFile(newName, AdvancedProductTreeView.STATE_TYPE), EFS.OVERWRITE, null);
                } catch (Exception e) {
                    MessageDialog.openError(window.getShell(), "Error", 
                        new StringBuilder("Unable to import Advanced Tree View to ").append(newName).append(".\n").append(e.getLocalizedMessage()).toString());
                    return null;
                }
                return newName;
            } else {
                MessageDialog.openError(window.getShell(), "Invalid File", 
                    new StringBuilder(path).append("\nis not a valid Advanced Tree View file.").toString());
            }
        }
        return null;
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.action.Action#run()
     */
    public void run() {
        String newViewName = doImport();
        if (newViewName == null) {
            return;
        }
        
        // A bound view loads the imported state file itself; otherwise a new view is opened for
        // it.
        if (view != null) {
            // Import the data into the current view
            view.loadTreeManager(newViewName);
        } else if (window != null) {
            // Create a new view and import the data into it
            try {
                // The secondary id carries the current time in milliseconds, so each import gets
                // its own view instance rather than reusing an open one.
                IViewPart part = window.getActivePage().showView("com.tallarix.rice.dashboardsuite.advanced.views.AdvancedProductTreeView", 
                        new StringBuilder("com.tallarix.rice.dashboardsuite.advanced.views.AdvancedProductTreeView.").append(String.valueOf(System.currentTimeMillis())).toString(), 
                        IWorkbenchPage.VIEW_ACTIVATE);
                // Only an AdvancedProductTreeView part is loaded; any other part is left as
                // opened.
                if (part instanceof AdvancedProductTreeView) {
                    ((AdvancedProductTreeView)part).loadTreeManager(newViewName);
                }
            } catch (PartInitException e) {
                // A view that fails to open is reported, and the copied state file remains.
                MessageDialog.openError(window.getShell(), "Error", new StringBuilder("Error opening view:").append(e.getMessage()).toString());
            }
        }
    }

    /** Implementation of IWorkbenchWindowActionDelegate run interface.
     * 
     * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
     */
    public void run(IAction action) {
        // All of the work is done in the run() method above
        run();
    }

    /** Implementation of IViewActionDelegate selectionChanged interface.
     * 
     * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection) {
        // We don't care about the selected object
    }

    /** Implementation of IWorkbenchWindowActionDelegate dispose interface.
            * 
            * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#dispose()
            */
    public void dispose() {
        // nothing to do at this time
    }
}
