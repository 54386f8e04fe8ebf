package com.tallarix.rice.dashboardsuite.actions;

import com.tallarix.rice.dashboardsuite.util.IRefreshableObject;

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
 * Calls {@link IRefreshableObject#refresh()} on the selected tree objects.
 */
public class RefreshObjectAction extends Action
		implements IObjectActionDelegate, ISelectionListener,
		ActionFactory.IWorkbenchAction, IViewActionDelegate, IActionDelegate2 {
	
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
	 * @param window window to add the action.
	 * */
	public RefreshObjectAction(final IWorkbenchWindow window) {
		// Registers with the window's selection service immediately, so dispose must be called to
		// unregister.
		this.window = window;
        this.window.getSelectionService().addSelectionListener(this);
	}

	/** Generic constructor. */
	public RefreshObjectAction() {
		// Without a window, run does nothing until init, setActivePart or selectionChanged(part,
		// ...) supplies one.
		window = null;
	}

	/**
     * Moves the selection listener to the given window.
     * @param window to set this action to
     */
	private void setWindow(final IWorkbenchWindow window) {
        // Removing from the old window first keeps this listener registered with at most one
        // window. The new window must be non-null.
        if(this.window != null) {
            this.window.getSelectionService().removeSelectionListener(this);
        }
		
        this.window = window;
        this.window.getSelectionService().addSelectionListener(this);
    }

	/**
	 * Passes the window (usually from the view).
	 * @param action Action
	 * @param targetPart Part
	 */
	public void setActivePart(final IAction action, final IWorkbenchPart targetPart) {
		setWindow(targetPart.getSite().getWorkbenchWindow());
    }
	
	@Override
	public void run() {
        // The refresh is posted to this shell's display, so a missing or disposed shell stops the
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
			if(selObj instanceof IAdaptable) {
				// One task is queued per adaptable item. The task runs after the current event, so
				// it re-checks the shell, since the window may have closed by then.
				Runnable refreshRunnable = new Runnable() {
					public void run() {
				        if(window == null || window.getShell() == null ||
				        		window.getShell().isDisposed()) {
				            return;
				        }
						
						IAdaptable adaptable = (IAdaptable) selObj;
						IRefreshableObject refreshable =
						adaptable.getAdapter(IRefreshableObject.class);
						// The adapter is looked up when the task runs, not when it is queued.
						// Items that do not adapt or report refresh disabled are skipped silently.
						if (refreshable != null && refreshable.isRefreshEnabled())
							refreshable.refresh();
					}
				};
	            window.getShell().getDisplay().asyncExec(refreshRunnable);
			}
		}
	}

	/**
	 * Stores the given selection and updates enablement first, so run acts on exactly that
	 * selection.
	 */
	public void run(final ISelection selection) {
		setSelectionChanged(selection);
		run();
	}

	@Override
	public void run(final IAction action) {
		run();
	}

	/**
	 * updates the action's enablement based on the selection.  If there is any object in
	 * the selection that answers true for isRefreshEnabled(), then we'll set it as true.
	 * @param incoming current selection.
	 */
	private void setSelectionChanged(final ISelection incoming) {
		// Enabled only if some item is refreshable and currently refresh-enabled. A non-structured
		// selection disables the action and clears the stored selection.
		if (incoming instanceof IStructuredSelection) {
			this.selection = (IStructuredSelection) incoming;
			boolean enabled = false;
			Iterator<?> selIt = selection.iterator();
			while (selIt.hasNext()) {
				Object tmpObj = selIt.next();
				if (tmpObj instanceof IAdaptable) {
					IAdaptable adaptable = (IAdaptable) tmpObj;
					IRefreshableObject refreshable =
							adaptable.getAdapter(IRefreshableObject.class);
					if(refreshable != null && refreshable.isRefreshEnabled()) {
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
	 * @param action of the selection changed
	 * @param incoming current selection.
	 */
	@Override
	public void selectionChanged(final IAction action, final ISelection incoming) {
		setSelectionChanged(incoming);
        action.setEnabled(isEnabled());
	}

	/**
	 * updates the action's enablement based on the selection.
	 * @param part of the selection changed
	 * @param incoming current selection.
	 */
	@Override
	public void selectionChanged(
			final IWorkbenchPart part, final ISelection incoming) {
		// Moves the listener to the window of the part that reported the change.
		setWindow(part.getSite().getWorkbenchWindow());
		setSelectionChanged(incoming);
	}

    /**
     * Calls {@link IWorkbenchWindow#getSelectionService()},
     * removes this from the listeners.
     */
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
	public void init(final IViewPart view) {
		// Only records the window. Unlike setWindow, no selection listener is added here.
		window = view.getViewSite().getWorkbenchWindow();
	}

}
