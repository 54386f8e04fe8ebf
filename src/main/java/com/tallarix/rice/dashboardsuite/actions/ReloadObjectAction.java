package com.tallarix.rice.dashboardsuite.actions;

import com.tallarix.rice.dashboardsuite.tree.IReloadableObject;
import com.tallarix.rice.dashboardsuite.tree.ReloadException;

import java.util.Iterator;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IActionDelegate2;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Activates an object reload in the {@link IReloadableObject} given
 * the currently selected object.  Stops if the user cancels the
 * save prompt.
 */
public class ReloadObjectAction extends CheckSaveableAction 
        implements IObjectActionDelegate, ISelectionListener, 
        ActionFactory.IWorkbenchAction, IViewActionDelegate, IActionDelegate2 {

	/**
     * Class cat for slf4j logging.
     */
    private static Logger cat =
        LoggerFactory.getLogger(ReloadObjectAction.class);
    
	/**
	 * Parent window.
	 */
	private IWorkbenchWindow window;

	/**
	 * Updated selection.
	 */
	private IStructuredSelection selection;
	
	/**
	 * Constructor with the window.
	 * @param window to add the action.
	 */
	public ReloadObjectAction(final IWorkbenchWindow window) {        
		this.window = window;
        // Registers with the window's selection service immediately, so dispose must be called to
        // unregister.
        this.window.getSelectionService().addSelectionListener(this);
	}
	
	/** Generic constructor. */
    public ReloadObjectAction() {
        // Without a window, run does nothing until init, setActivePart or selectionChanged(part,
        // ...) supplies one.
        window = null;
    }

    /**
     * Adds selection listener.
     * @param window to set this action to
     */
	private void setWindow(final IWorkbenchWindow window) {
        // Keeps the listener on at most one window. The new window must be non-null.
        if(this.window != null) {
            this.window.getSelectionService().removeSelectionListener(this);
        }
        
		this.window = window;
        this.window.getSelectionService().addSelectionListener(this);
    }

    /**
     * Sets the window per the part.
     * @param action notified
     * @param targetPart to set the window with
     */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		setWindow(targetPart.getSite().getWorkbenchWindow());
    }
	
	@Override
	public void run() {
        // Reloads are posted to this shell's display, so a missing or disposed shell stops the
        // whole run.
        if(window == null || window.getShell() == null ||
        		window.getShell().isDisposed()) {
            return;
        }
        
		if(selection == null)
			return;
		Iterator<?> it = selection.iterator();
		while(it.hasNext()) {
			final Object selObj = it.next();
			
			// The save prompt runs on the calling thread before each reload is queued. A cancel
			// stops the loop, but reloads already queued for earlier items still run.
			if(selObj instanceof IAdaptable) {
			    /* Stop if the user cancels the save prompt. */
			    if(CheckSaveableAction.checkSave(
			            (IAdaptable) selObj, true) == SWT.CANCEL) {
			        return;
			    }
			    
			    /* Reload asynchronously on the UI thread. */
			    Runnable reloadRunnable = new Runnable() {
					public void run() {
				        // Re-checked because the task runs later and the window may have closed
				        // meanwhile.
				        if(window == null || window.getShell() == null ||
				        		window.getShell().isDisposed()) {
				            return;
				        }
						IAdaptable adaptable = (IAdaptable) selObj;
						IReloadableObject reloadable =
							adaptable.getAdapter(IReloadableObject.class);
						// Items without a reloadable adapter are skipped. A ReloadException is
						// only logged and does not affect other queued reloads.
						if(reloadable != null) {
							try {
								reloadable.reload();
							}
							catch(ReloadException re) {
								cat.warn("Unable to reload object "
										+ reloadable, re);
							}
						}
					}
				};
	            window.getShell().getDisplay().asyncExec(reloadRunnable);
			}
		}
	}

	/**
	 * Stores the given selection and updates enablement first, so run acts on exactly that
	 * selection.
	 */
	public void run(ISelection selection) {
		setSelectionChanged(selection);
		run();
	}

	@Override
	public void run(IAction action) {
		run();
	}

	/**
	 * updates the action's enablement based on the selection.
	 * @param incoming current selection.
	 */
	private void setSelectionChanged(ISelection incoming) {
		// Enabled if any item adapts to IReloadableObject; no per-object flag is consulted. A
		// non-structured selection disables the action and clears the stored selection.
		if (incoming instanceof IStructuredSelection) {
			this.selection = (IStructuredSelection) incoming;
			boolean enabled = false;
			Iterator<?> selIt = selection.iterator();
			while (selIt.hasNext()) {
				Object tmpObj = selIt.next();
				if (tmpObj instanceof IAdaptable) {
					IAdaptable adaptable = (IAdaptable) tmpObj;
					IReloadableObject reloadable = 
						adaptable.getAdapter(
						        IReloadableObject.class);
					if(reloadable != null) {
						enabled = true;
						break;
					}
				}
			}
			setEnabled(enabled);
		} else {
			this.selection = null;
			setEnabled(false);
		}
	}

	/**
	 * updates the action's enablement based on the selection.
	 * @param action to check.
	 * @param incoming current selection.
	 */
	public void selectionChanged(IAction action, ISelection incoming) {
		setSelectionChanged(incoming);
        action.setEnabled(isEnabled());
	}

	/**
	 * updates the action's enablement based on the selection.
	 * @param part to check.
	 * @param incoming current selection.
	 */
	public void selectionChanged(
			IWorkbenchPart part, ISelection incoming) {
		// Moves the listener to the window of the part that reported the change.
		setWindow(part.getSite().getWorkbenchWindow());
		setSelectionChanged(incoming);
	}

    @Override
    public void dispose() {
        if(window != null) {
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

	@Override
	public void init(IViewPart view) {
		// Only records the window. No selection listener is added here.
		window = view.getViewSite().getWorkbenchWindow();
	}

}
