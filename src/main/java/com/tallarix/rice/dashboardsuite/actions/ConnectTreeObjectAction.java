package com.tallarix.rice.dashboardsuite.actions;

import com.tallarix.rice.dashboardsuite.util.IDisconnectableObject;

import java.util.Iterator;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IActionDelegate2;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Used to force the connecting of a disconnectable tree object from the
 * TreeEditor View.
 * 
 *
 */
public class ConnectTreeObjectAction extends Action implements
    IObjectActionDelegate, ISelectionListener, ActionFactory.IWorkbenchAction,
    IViewActionDelegate, IActionDelegate2
{
    /**
     * The window that we currently apply to.
     */
    private IWorkbenchWindow window;

    /**
     * The current selection.
     */
    private IStructuredSelection selection;

    /**
     * Creates an action instance.
     * 
     * @param window the window we're working inside of
     */
    public ConnectTreeObjectAction(IWorkbenchWindow window) {
        // The window must be non-null, because the listener is registered immediately.
        this.window = window;
        window.getSelectionService().addSelectionListener(this);
    }
    
    /**
     * Creates an action instance.
     * 
     */
    public ConnectTreeObjectAction() {
        this.window = null;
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
     * @see org.eclipse.ui.IObjectActionDelegate#setActivePart(org.eclipse.jface.action.IAction,
     *  org.eclipse.ui.IWorkbenchPart)
     */
    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
        setWindow(targetPart.getSite().getWorkbenchWindow());
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.action.Action#run()
     */
    @Override
    public void run() {
        // The window or its shell may be gone, and then there is no display to schedule on.
        if (window == null || window.getShell() == null || window.getShell().isDisposed()) {
            return;
        }
        
        if (this.selection == null) {
            return;
        }
        
        Iterator<?> it = this.selection.iterator();
        while (it.hasNext()) {
            final Object selObj = it.next();
            
            // Non-adaptable items are ignored. The adapter lookup is deferred to the queued
            // runnable.
            if (selObj instanceof IAdaptable) {

                // build a runnable to connect the object (to allow for multiple asyncExecs)
                final Runnable connectRunnable = new Runnable() {
                    public void run() {
                        // Checked again because the window may close before this queued runnable
                        // executes.
                        if (window != null && window.getShell() != null && !window.getShell().isDisposed()) {
                            IAdaptable adaptable = (IAdaptable)selObj;
                            // The adapter is looked up when the runnable executes, so the
                            // connection state is tested at that time, not at selection time.
                            IDisconnectableObject dto = adaptable.getAdapter(IDisconnectableObject.class);
                            if (dto != null && !dto.isConnected()) {
                                dto.connect();
                            }
                        }
                    }
                };
                // Each object gets its own asyncExec, executed later on the UI thread in selection
                // order.
                window.getShell().getDisplay().asyncExec(connectRunnable);
            }

        } // end--while there are items in the list
    }

    /**
     * Updates the selection with the given one and runs this action on it.
     * 
     * @param selection the selection to run the action on
     */
    public void run(ISelection selection) {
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
            if (tmpObj instanceof IAdaptable) {
                IAdaptable adaptable = (IAdaptable)tmpObj;
                IDisconnectableObject dto =
                    adaptable.getAdapter(IDisconnectableObject.class);
                // The action is enabled if at least one selected object is currently disconnected.
                // run skips objects that are already connected.
                if (dto != null && !dto.isConnected()) {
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
        // Sets the window without registering a selection listener.
        this.window = view.getViewSite().getWorkbenchWindow();
    }
}
