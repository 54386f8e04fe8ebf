package com.tallarix.rice.dashboardsuite.actions;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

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
 * An Eclipse action delegate that adapts the current selection to a given
 * type and runs an action on each selected object the action applies to.
 * 
 * @param <T> the type that selected objects are adapted to before action
 * enablement or execution.
 */
public abstract class AbstractObjectAction<T> extends Action implements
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
     * @return The current <code>IWorkbenchWindow</code>, or
     * <code>null</code> if none is set.
     */
    protected IWorkbenchWindow getWindow() {
        return window;
    }

    @Override
    public void run(IAction action) {
        // getApplicableSelection never returns null; it is empty when no window or no selection is
        // set, so nothing runs in that case.
        Collection<T> selection = getApplicableSelection();

        if (!selection.isEmpty()) {
            run(selection);
        }
    }

    /**
     * Runs this action on a selection containing only those we may
     * perform the top-level action on.
     * 
     * @param selection the the selection to perform the action on
     */
    protected void run(Collection<T> selection) {
        // Selection order is kept, and processing stops at the first object whose runAction
        // returns false. The objects after it are not processed.
        for (T selected : selection) {
            if (!runAction(selected)) {
                break;
            }
        }
    }

    /**
     * @return a non-<code>null</code> <code>Collection</code> of all
     * currently-selected objects for which the current action is
     * applicable via a call to <code>actionEnabledFor()</code>.
     */
    private Collection<T> getApplicableSelection() {
        List<T> result = new LinkedList<T>();

        // Until setActivePart, init or a part selection event supplies a window, no object counts
        // as applicable.
        if (window != null) {
            if (selection == null) {
                return result;
            }

            Iterator<?> it = selection.iterator();
            while (it.hasNext()) {
                // adaptSelection yields null for objects that neither are nor adapt to the type;
                // those are skipped.
                T adaptedObject = adaptSelection(it.next());
                if (adaptedObject != null && actionEnabledFor(adaptedObject)) {
                    result.add(adaptedObject);
                }
            }
            return result;
        }
        return result;
    }

    /**
     * Returns the <code>Class</code> of the type required by classes that
     * implement this action.
     * 
     * @return the <code>Class</code> of the type required by this action.
     */
    protected abstract Class<T> getAdapterClass();
    
    /**
     * @return <code>true</code> if the specified selection object is subject
     * to this action.
     * 
     * @param adaptedObject the object to check against
     */
    protected abstract boolean actionEnabledFor(T adaptedObject);

    /**
     * Executes this action.
     * 
     * @return whether the action should continue to be executed or not.
     * 
     * @param objectToPerformActionOn the object that is applicable to this
     * action as of the time of this call.
     */
    protected abstract boolean runAction(T objectToPerformActionOn);

    /**
     * Given a selected object, get the most appropriate object to perform
     * the action on.
     * 
     * @param selected the selected object
     * 
     * @return the most appropriate object to run the action on
     */
    protected T adaptSelection(Object selected) {
        // A direct instance is tested first. getAdapter is consulted only for objects that are not
        // already of the adapter class.
        if (getAdapterClass().isInstance(selected)) {
            if (actionEnabledFor((T)selected)) return (T) selected;
        } else if (selected instanceof IAdaptable) {
            IAdaptable adaptable = (IAdaptable)selected;
            // getAdapter may return null, which is filtered out before actionEnabledFor is
            // called.
            T adapted = adaptable.getAdapter(getAdapterClass());
            if (adapted != null && actionEnabledFor(adapted)) return adapted;
        }
        return null;
    }

    /**
     * Sets the current <code>ISelection</code> object or array of objects
     * that the associated <code>IAction</code> will be applied to.
     * 
     * @param incoming the <code>ISelection</code> selection object
     */
    private void setSelectionChanged(ISelection incoming) {
        // A non-structured selection disables the action and clears the stored selection.
        if (!(incoming instanceof IStructuredSelection)) {
            selection = null;
            setEnabled(false);
            return;
        }

        selection = (IStructuredSelection) incoming;

        boolean enabled = false;
        Iterator<?> selIt = selection.iterator();
        while (selIt.hasNext()) {
            T adapted = adaptSelection(selIt.next());

            // One qualifying object is enough to enable the action. run later filters out the
            // objects that do not qualify.
            if (adapted != null && actionEnabledFor(adapted)) {
                enabled = true;
                break;
            }
        }
        setEnabled(enabled);
    }

    /*
     *  (non-Javadoc)
     * @see org.eclipse.ui.IObjectActionDelegate#setActivePart(org.eclipse.jface.action.IAction,
     *  org.eclipse.ui.IWorkbenchPart)
     */
    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
        setWindow(targetPart.getSite().getWorkbenchWindow());
    }

    /*
     *  (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction,
     *  org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged(IAction action, ISelection incoming) {
        setSelectionChanged(incoming);
        // Copies the computed enablement onto the proxy action that the workbench shows.
        action.setEnabled(isEnabled());
    }

    /*
     *  (non-Javadoc)
     * @see org.eclipse.ui.ISelectionListener#selectionChanged(
     * org.eclipse.ui.IWorkbenchPart, org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged(IWorkbenchPart part, ISelection incoming) {
        setWindow(part.getSite().getWorkbenchWindow());
        setSelectionChanged(incoming);
    }

    /**
     * Sets the current window handling this action's callbacks.
     * 
     * @param window
     *            the window to set
     */
    private void setWindow(IWorkbenchWindow window) {
        // Deregistering first keeps this listener attached to exactly one window. The new window
        // must be non-null, or the next call fails.
        if (this.window != null) {
            this.window.getSelectionService().removeSelectionListener(this);
        }
        this.window = window;
        this.window.getSelectionService().addSelectionListener(this);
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
     * @see org.eclipse.ui.IViewActionDelegate#init(
     * org.eclipse.ui.IViewPart)
     */
    public void init(IViewPart view) {
        // Unlike setWindow, this registers no selection listener. Selections must then arrive
        // through selectionChanged(IAction, ISelection).
        this.window = view.getViewSite().getWorkbenchWindow();
    }
}
