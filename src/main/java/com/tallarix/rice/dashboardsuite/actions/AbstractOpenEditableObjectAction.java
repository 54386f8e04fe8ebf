package com.tallarix.rice.dashboardsuite.actions;

import com.tallarix.rice.dashboardsuite.editor.IEditableObject;
import com.tallarix.rice.dashboardsuite.editor.IExtendedEditorObject;

import java.util.Iterator;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IActionDelegate2;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;

/**
 * An Eclipse action delegate that builds connections between an
 * <code>IEditableObject</code> and a selection from the TreeEditor
 * view or a corresponding action from a corresponding menu hierarchy.
 * 
 */
public class AbstractOpenEditableObjectAction extends Action
    implements IObjectActionDelegate, ISelectionListener, ActionFactory.IWorkbenchAction,
    IViewActionDelegate, IActionDelegate2
{
    /**
     * The editor type we're associated with.
     */
    private String editorType = null;
    
    /**
     * The window that we currently apply to.
     */
    protected IWorkbenchWindow window;

    /**
     * The current selection.
     */
    protected IStructuredSelection selection;

    /**
     * Creates an action instance.
     * 
     * @param window the window we're working inside of
     * @param editorType the editor type to open
     */
    public AbstractOpenEditableObjectAction(IWorkbenchWindow window, String editorType) {
        // The window must be non-null, because the listener is registered immediately.
        this.editorType = editorType;
        this.window = window;
        window.getSelectionService().addSelectionListener(this);
    }

    /**
     * Creates an action instance.
     * 
     * @param editorType the editor type to open
     */
    public AbstractOpenEditableObjectAction(String editorType) {
        // With no window, run does nothing until setActivePart, init or a part selection event
        // supplies one.
        this.window = null;
        this.editorType = editorType;
    }

    /**
     * @return the editor type, or <code>"default"</code> if none is set
     */
    protected String getEditorType() {
        // A null type behaves exactly like "default", which also turns on the IEditableObject
        // fallback in run and in enablement.
        if (editorType == null) {
            return "default";
        }
        return editorType;
    }

    /**
     * Sets the current window handling this action's callbacks.
     * 
     * @param window the window to set
     */
    private void setWindow(IWorkbenchWindow window) {
        if (this.window != null) {
            this.window.getSelectionService().removeSelectionListener(this);
        }
        this.window = window;
        this.window.getSelectionService().addSelectionListener(this);
    }

    /*
     *  (non-Javadoc)
     * @see org.eclipse.ui.IObjectActionDelegate#setActivePart(
     * org.eclipse.jface.action.IAction, org.eclipse.ui.IWorkbenchPart)
     */
    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
        setWindow(targetPart.getSite().getWorkbenchWindow());
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.action.Action#run()
     */
    @Override
    public void run() {
        // The window's shell may already be closed. Scheduling work against a disposed display is
        // avoided.
        if (window == null || window.getShell() == null || window.getShell().isDisposed()) {
            return;
        }
        
        if (this.selection == null) {
            return;
        }
        Iterator<?> it = this.selection.iterator();
        while (it.hasNext()) {
            Object tmpObj = it.next();
            String editorID = null;
            IEditorInput editorInput = null;
            // If the object implements IExtendedEditorObject, then query it for editor support
            IExtendedEditorObject wo = this.getExtendedEditorObject(tmpObj);
            // The IExtendedEditorObject lookup wins whenever it yields both an editor ID and an
            // input for this editor type.
            if (wo != null && wo.isEditorEnabled(getEditorType())) {
                editorID = wo.getEditorID(getEditorType());
                editorInput = wo.getEditorInput(getEditorType());
            }
            // If we don't yet have the information we need, then check to see if the object
            // is an IAdaptable to an IEditableObject and query it for editor support.
            // This will not occur, though, unless the editor type is 'default'.
            if (editorID == null || editorInput == null) {
                // The IEditableObject path is tried only for the "default" type. Other types rely
                // solely on IExtendedEditorObject.
                if ("default".equals(getEditorType())) {
                    IEditableObject eo = this.getEditableObject(tmpObj);
                    if (eo != null && eo.isEditorEnabled()) {
                        editorID = eo.getEditorID();
                        editorInput = eo.getEditorInput();
                    }
                }
            }

            // An object missing either the editor ID or the input is skipped without any message.
            if (editorID != null && editorInput != null) {
                // build a runnable to open up the editor window (to allow for multiple asyncExecs)
                final String fEditorID = editorID;
                final IEditorInput fEditorInput = editorInput;
                final Runnable openEditorRunnable = new Runnable() {
                    public void run() {
                        // Checked again because the window can close between scheduling this
                        // runnable and its execution.
                        if (window != null && window.getShell() != null && !window.getShell().isDisposed()) {
                            try {
                                // The match mask decides whether an already open editor is reused
                                // instead of a new one being opened.
                                window.getActivePage().openEditor(fEditorInput, fEditorID, true, AbstractOpenEditableObjectAction.this.getEditorMatchMask());
                            } catch (PartInitException e) {
                                MessageDialog.openError(window.getShell(), "Error", "Error opening editor:" + e.getMessage());
                            }
                        }
                    }
                };
                // One runnable is queued per object, so a multi-selection opens several editors in
                // selection order after run returns.
                window.getShell().getDisplay().asyncExec(openEditorRunnable);
            }

        } // end--while there are items in the list
        
    }

    /**
     * @return the editor match mask. Defaults to <code>MATCH_INPUT | MATCH_ID</code>
     */
    protected int getEditorMatchMask() {
        // An existing editor is reused only when both its input and its editor ID match.
        return IWorkbenchPage.MATCH_INPUT | IWorkbenchPage.MATCH_ID;
    }
    
    /**
     * Updates the selection with the given one and runs this action on it.
     * 
     * @param selection the selection to run the action on
     */
    public void run(ISelection selection) {
        // The selection is stored first so that run sees it. run itself does not consult the
        // enabled state.
        this.setSelectionChanged(selection);
        this.run();
    }

    public void run(IAction action) {
        this.run();
    }

    /**
     * Sets the current <code>ISelection</code> object or array of objects
     * that the associated <code>IAction</code> will be applied to.
     * 
     * @param incoming the <code>ISelection</code> selection object
     */
    private void setSelectionChanged(ISelection incoming) {
        if (!(incoming instanceof IStructuredSelection)) {
            this.selection = null;
            setEnabled(false);
            return;
        }

        this.selection = (IStructuredSelection) incoming;

        boolean enabled = false;

        Iterator<?> selIt = this.selection.iterator();
        while (selIt.hasNext()) {
            Object tmpObj = selIt.next();
            // If the object implements IExtendedEditorObject, then query it for editor support
            IExtendedEditorObject wo = this.getExtendedEditorObject(tmpObj);
            // The same lookup order as run is used, so enablement matches what run would open.
            if (wo != null && wo.isEditorEnabled(getEditorType())) {
                enabled = true;
                break;
            }
            // If we don't yet have the information we need, then check to see if the object
            // is an IAdaptable to an IEditableObject and query it for editor support.
            // This will not occur, though, unless the editor type is 'default'.
            if ("default".equals(getEditorType())) {
                IEditableObject eo = this.getEditableObject(tmpObj);
                if (eo != null && eo.isEditorEnabled()) {
                    enabled = true;
                    break;
                }
            }
        }

        setEnabled(enabled);
    }

    /*
     *  (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate#selectionChanged
     * (org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged(IAction action, ISelection incoming) {
        setSelectionChanged(incoming);
        action.setEnabled(isEnabled());
    }

    /*
     *  (non-Javadoc)
     * @see org.eclipse.ui.ISelectionListener#selectionChanged(org.eclipse.ui.IWorkbenchPart, org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged(IWorkbenchPart part, ISelection incoming) {
        // Every part selection event moves the listener to that part's window.
        setWindow(part.getSite().getWorkbenchWindow());
        setSelectionChanged(incoming);
    }

    /*
     *  (non-Javadoc)
     * @see org.eclipse.ui.actions.ActionFactory.IWorkbenchAction#dispose()
     */
    public void dispose() {
        if (window != null) {
            window.getSelectionService().removeSelectionListener(this);
        }
    }

    /*
     *  (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate2#init(org.eclipse.jface.action.IAction)
     */
    public void init(IAction action) {
    }

    /*
     *  (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate2#runWithEvent(org.eclipse.jface.action.IAction,
     *  org.eclipse.swt.widgets.Event)
     */
    public void runWithEvent(IAction action, Event event) {
        run(action);
    }

    /*
     *  (non-Javadoc)
     * @see org.eclipse.ui.IViewActionDelegate#init(org.eclipse.ui.IViewPart)
     */
    public void init(IViewPart view) {
        this.window = view.getViewSite().getWorkbenchWindow();
    }

    /**
     * @param o the Object to check
     * 
     * @return the object as an <code>IEditableObject</code>, otherwise <code>null</code>.
     */
    protected IEditableObject getEditableObject(Object o) {
        if (o == null) return null;
        
        IEditableObject tempEO = null;
        // An object that is both IAdaptable and IEditableObject is resolved only through
        // getAdapter. It yields null if the adapter does.
        if (o instanceof IAdaptable) {
            tempEO = ((IAdaptable)o).getAdapter(IEditableObject.class);
        } else if (o instanceof IEditableObject) {
            tempEO = (IEditableObject)o;
        }
        return tempEO;
    }
    
    /**
     * @param o the Object to check
     * 
     * @return the object as an <code>IExtendedEditorObject</code>, otherwise <code>null</code>.
     */
    protected IExtendedEditorObject getExtendedEditorObject(Object o) {
        if (o == null) return null;
        
        IExtendedEditorObject tempEO = null;
        // Same precedence as getEditableObject: getAdapter is used whenever the object is
        // IAdaptable.
        if (o instanceof IAdaptable) {
            tempEO = ((IAdaptable)o).getAdapter(IExtendedEditorObject.class);
        } else if (o instanceof IExtendedEditorObject) {
            tempEO = (IExtendedEditorObject)o;
        }
        return tempEO;
    }

}
