package com.tallarix.rice.dashboardsuite.actions;

import com.tallarix.rice.dashboardsuite.advanced.tree.IdentifiableTreeObjectWrapper;
import com.tallarix.rice.dashboardsuite.advanced.tree.TreeObjectWrapper;
import com.tallarix.rice.dashboardsuite.tree.IRemovableTreeObject;
import com.tallarix.rice.dashboardsuite.tree.TreeObject;

import java.util.Iterator;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;

/**
 * Closes the selected {@link IRemovableTreeObject} items, removing them
 * from the tree.
 */
public class RemoveDeviceAction extends CheckSaveableAction 
		implements IViewActionDelegate, ISelectionListener, IObjectActionDelegate {

	/**
	 * Updated selection.
	 */
	private IStructuredSelection selection;

	/**
	 * Part site, used for the shell of the confirmation dialog.
	 */
	private IWorkbenchPartSite site;
	
	@Override
	public void init(IViewPart view) {
    	// run needs this site for the dialog shell, so init, setActivePart or
    	// selectionChanged(part, ...) must have set it first.
    	site = view.getSite();
	}

	@Override
	public void run(IAction action) {
		if (selection == null) {
			return;
		}
	
		// One confirmation covers the whole selection. Declining removes nothing.
		boolean reallyRemove = MessageDialog.openConfirm(site.getShell(),
			"Confirm tree item removal",
			"Are you sure you want to remove the selected tree " +
			"item(s)?");
		
		if (!reallyRemove) {
			return;
		}
		
		Iterator<?> it = selection.iterator();

		while(it.hasNext()) {
			Object selObj = it.next();
			// Items whose "UserRemoveDisabled" client property is TRUE are skipped here and also
			// ignored for enablement.
			if(selObj instanceof TreeObject &&
					Boolean.TRUE.equals(
					((TreeObject) selObj).getClientProperty(
							IRemovableTreeObject.PROP_USER_REMOVE_DISABLED))) {
				continue;
			}
			
			if(selObj instanceof IAdaptable) {
				IAdaptable adaptable = (IAdaptable) selObj;
				IRemovableTreeObject rto =
					adaptable.getAdapter(
							IRemovableTreeObject.class);

				// Stays SWT.NO unless the save prompt actually runs. That happens only for
				// removable, remove-enabled items that are not identifiable wrappers, which close
				// without prompting.
				int promptResult = SWT.NO;

				/* Identifiable wrappers are closed without a save prompt;
				 * other objects are closed unless the user cancels. */
				if(rto != null && rto.isRemoveEnabled() &&
						(selObj instanceof IdentifiableTreeObjectWrapper ||
						((promptResult =
						checkSave((IAdaptable) selObj, true)) !=
						SWT.CANCEL))) {
					// Wrappers are closed through the wrapper itself, not through the adapted
					// removable object.
					if (selObj instanceof TreeObjectWrapper) {
						((TreeObjectWrapper)selObj).close();
					}
					else {
						rto.close();
					}
				}

				/* Operation canceled.  We won't continue with
				 * the removal. */
				if(promptResult == SWT.CANCEL) {
					// A cancel at any item's prompt stops the loop; items closed before it stay
					// closed.
					break;
				}
			}
		}
	}

	/**
	 * updates the action's enablement based on the selection.
	 * @param incoming current selection.
	 */
	private void setSelectionChanged(ISelection incoming) {
		// Enabled if any unflagged item is removable and allows removal. A non-structured
		// selection disables the action and clears the stored selection.
		if (incoming instanceof IStructuredSelection) {
			this.selection = (IStructuredSelection) incoming;
			boolean enabled = false;
			Iterator<?> selIt = selection.iterator();
			while (selIt.hasNext()) {
				Object tmpObj = selIt.next();
				if (tmpObj instanceof TreeObject &&
						Boolean.TRUE.equals(
						((TreeObject) tmpObj).getClientProperty(
						IRemovableTreeObject.PROP_USER_REMOVE_DISABLED))) {
					continue;
				}
				if (tmpObj instanceof IAdaptable) {
					IAdaptable adaptable = (IAdaptable) tmpObj;
					IRemovableTreeObject rto =
						adaptable.getAdapter(
								IRemovableTreeObject.class);
					if(rto != null && rto.isRemoveEnabled()) {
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

	@Override
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		site = targetPart.getSite();
    }
	
	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		setSelectionChanged(selection);
 		action.setEnabled(isEnabled());
	}

	@Override
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		site = part.getSite();
		setSelectionChanged(selection);
	}
}
