package com.tallarix.rice.dashboardsuite.actions;

import java.util.Iterator;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.Saveable;

/**
 * Saves the selected dirty {@link Saveable} objects.
 */
public class SaveDeviceAction implements IObjectActionDelegate {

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
				
				/* If we find a saveable entry, we can save it directly.  If we find
				 * an element with an adapter, we should check it and
				 * retrieve it. */
				Saveable saveable = null;

				// An object that is itself a Saveable is used directly; the adapter is consulted
				// only otherwise.
				if (obj instanceof Saveable) {
					saveable = (Saveable) obj;
				} else if (obj instanceof IAdaptable) {
					saveable = ((IAdaptable) obj).getAdapter(Saveable.class);
				}
				if (saveable != null) {

					// Save the part only if it is dirty.
					if(saveable.isDirty()) {
						// Dirty items are saved one after another without progress reporting. A
						// CoreException on one item is reported and does not stop the rest.
						try {
							saveable.doSave(new NullProgressMonitor());
						}catch (CoreException ex) {
							/* The save has failed; tell the user. */
							MessageDialog.openError(Display.getCurrent().getActiveShell(), "Unable to Save",
									"Exception while saving " + saveable.getName() + ":\n" + ex.getMessage());
						}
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

		// Enabled as soon as one dirty Saveable is found. Clean, unadaptable, empty or
		// non-structured selections disable the action.
		if(selection instanceof IStructuredSelection) {
			Iterator<?> it = ((IStructuredSelection)selection).iterator();
			while(it.hasNext()) {
				Object obj = it.next();
				Saveable saveable = null;		
				if(obj instanceof Saveable) {
					saveable = (Saveable) obj;
				}
				else if (obj instanceof IAdaptable) {
					saveable = ((IAdaptable)obj).getAdapter(Saveable.class);
				}
				if (saveable != null && saveable.isDirty()) {
						/* We have at least one dirty Saveable entry.  We can enable
						 * the save option now. */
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
