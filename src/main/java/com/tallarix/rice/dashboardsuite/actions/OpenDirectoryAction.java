/*
 * Keeps the latest structured selection and enables the action when any selected element adapts to
 * IDirectoryPathTreeObject. Running it opens the directory path of the first such element through
 * OpenDirectoryUtils.openDirectory. The stored selection and the enabled flag are shared by both
 * selectionChanged overloads and run. Only the object-action overload also copies the result onto
 * the workbench's IAction proxy.
 */
package com.tallarix.rice.dashboardsuite.actions;

import com.tallarix.rice.dashboardsuite.tree.IDirectoryPathTreeObject;
import com.tallarix.rice.dashboardsuite.util.OpenDirectoryUtils;

import java.util.Iterator;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Action used to open an external directory based on the
 * selected object in the tree.
 * @see OpenDirectoryUtils#openDirectory(String, boolean)
 */
public class OpenDirectoryAction extends CheckSaveableAction implements
		IViewActionDelegate, ISelectionListener, IObjectActionDelegate {
	/**
	 * Tracks the automatic update of the selection from the view.
	 */
	private IStructuredSelection selection;

	@Override
	public void init(final IViewPart view) {
        view.getSite();
    }

	@Override
	public void run(final IAction action) {
		// Null until a selection event arrives, or after a non-structured selection; in either
		// case running does nothing.
		if (selection != null) {
			Iterator<?> it = selection.iterator();
			while (it.hasNext()) {
				Object selObj = it.next();
				// Elements that are not IAdaptable, or that have no directory adapter, are
				// skipped.
				if (selObj instanceof IAdaptable) {
					IAdaptable adaptable = (IAdaptable) selObj;
					IDirectoryPathTreeObject directoryPathTreeObject =
							adaptable.getAdapter(IDirectoryPathTreeObject.class);
					if (directoryPathTreeObject != null) {
						String directoryPath = directoryPathTreeObject.getDirectoryPath();
						OpenDirectoryUtils.openDirectory(directoryPath, false);
						// Only the first matching element is opened; selecting three directories
						// opens just the first one.
						break;
					}
				}
			}
		}
	}

	/**
	 * updates the action's enablement based on the selection.
	 * @param incoming current selection.
	 */
	private void setSelectionChanged(final ISelection incoming) {
		// A non-structured selection disables the action and clears the stored selection.
		if (incoming instanceof IStructuredSelection) {
			// Stored before the scan so that a later run uses this same selection.
			this.selection = (IStructuredSelection) incoming;
			boolean enabled = false;
			Iterator<?> selIt = selection.iterator();
			while (selIt.hasNext()) {
				Object tmpObj = selIt.next();
				if (tmpObj instanceof IAdaptable) {
					IAdaptable adaptable = (IAdaptable) tmpObj;
					IDirectoryPathTreeObject directoryPathTreeObject =
							adaptable.getAdapter(IDirectoryPathTreeObject.class);
					if (directoryPathTreeObject != null) {
						enabled = true;
						break;
					}

				}
			}
			// An empty selection, or one with no adaptable directory, leaves this false.
			setEnabled(enabled);
		} else {
			// Clearing the selection here keeps run from using a stale structured selection.
			this.selection = null;
			setEnabled(false);
		}
	}

	@Override
	public void setActivePart(final IAction action, final IWorkbenchPart targetPart) {
        targetPart.getSite();
	}

	@Override
	public void selectionChanged(final IAction action, final ISelection selection) {
		setSelectionChanged(selection);
        // setSelectionChanged has just updated this action's own enabled flag, so it is read back
        // and mirrored onto the proxy the workbench displays.
        action.setEnabled(isEnabled());
	}

	@Override
	public void selectionChanged(
			final IWorkbenchPart part, final ISelection selection) {
        part.getSite();
		// The selection-listener path updates only this action's enablement, not any proxy
		// IAction.
		setSelectionChanged(selection);
	}
}
