package com.tallarix.rice.dashboardsuite.actions;

import java.util.Iterator;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.ISaveablePart;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Calls "Save As" on the selected {@link ISaveablePart} objects that
 * allow it.
 */
public class SaveDeviceAsAction implements IObjectActionDelegate {

	/**
	 * Updated selection.
	 */
	private ISelection selection;
	
	@Override
	public void run(IAction action) {
		if (selection instanceof IStructuredSelection) {
			Iterator<?> it = ((IStructuredSelection) selection).iterator();
			while (it.hasNext()) {
				Object obj = it.next();
				
				/* If we find a {@link ISaveablePart} entry, we can save it directly.  If we find
				 * an element with an adapter, we should check it and
				 * retrieve it. */
				ISaveablePart saveable = null;

				// An object that is itself an ISaveablePart is used directly; the adapter is
				// consulted only otherwise.
				if (obj instanceof ISaveablePart) {
					saveable = (ISaveablePart) obj;
				} else if (obj instanceof IAdaptable) {
					saveable = ((IAdaptable) obj).getAdapter(ISaveablePart.class);
				}
				if (saveable != null) {
					/* See if we can save to a different file name. */
					if(saveable.isSaveAsAllowed()) {
						// Runs once per item that allows it, in selection order. Items that do not
						// allow it are skipped.
						saveable.doSaveAs();
					}
				}
			}
		}
	}

	@Override
	public void selectionChanged(final IAction action,
			final ISelection selection) {
		// Stored even when action is null, so run still sees the latest selection.
		this.selection = selection;
		if (action == null) {
			return;
		}

		// Enabled when any item allows Save As. Unlike SaveDeviceAction, dirtiness is not checked.
		if(selection instanceof IStructuredSelection) {
			Iterator<?> it = ((IStructuredSelection)selection).iterator();
			while(it.hasNext()) {
				Object obj = it.next();
				ISaveablePart saveable = null;		
				if(obj instanceof ISaveablePart) {
					saveable = (ISaveablePart) obj;
				}
				else if (obj instanceof IAdaptable) {
					saveable = ((IAdaptable)obj).getAdapter(ISaveablePart.class);
				}
				if (saveable != null && saveable.isSaveAsAllowed()) {
					/* We have at least one entry that allows "Save As".  We can
					 * enable the option now. */
					action.setEnabled(true);
					return;
				}
			}
			
			/* If we make it here, then what was selected is not saveable. */
			action.setEnabled(false);
		}
		else {
			action.setEnabled(false);
		}
	}

	@Override
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
	}

}
