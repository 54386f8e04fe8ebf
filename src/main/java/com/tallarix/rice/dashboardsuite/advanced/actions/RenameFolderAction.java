/*
 * Renames the tree element selected in a viewer. selectionChanged adapts the first selected
 * element to IRenamableTreeObject, keeps it only if renaming is enabled, and enables the action to
 * match. setActivePart supplies the window whose shell owns the dialog. run shows an input dialog
 * filled with the current renamable portion and writes the edited text back only on OK.
 */
package com.tallarix.rice.dashboardsuite.advanced.actions;

import com.tallarix.rice.dashboardsuite.advanced.tree.IRenamableTreeObject;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;

public class RenameFolderAction implements IObjectActionDelegate
{
	private IRenamableTreeObject selectedObject = null;
	private IWorkbenchWindow window;

	public void run(IAction action)
	{
		if(selectedObject != null)
		{
			InputDialog dlg = new InputDialog(window.getShell(), "Rename", "Name:", selectedObject.getRenamablePortion(), new IInputValidator()
			{
				// Every text is accepted, including an empty one.
				public String isValid(String newText)
				{
					return null;
				}
			});

			if (dlg.open() == Window.OK)
			{
				selectedObject.setRenamablePortion(dlg.getValue());
			}
		}
	}

	public void selectionChanged(IAction action, ISelection selection)
	{
		// The field is cleared first, so a selection that cannot be renamed never leaves an older
		// object open to renaming.
		selectedObject = null;
		if(selection instanceof IStructuredSelection)
		{
			// In a multiple selection only the first element is considered.
			Object element = ((IStructuredSelection) selection).getFirstElement();
			if(element instanceof IAdaptable)
			{
				IAdaptable adaptable = (IAdaptable) element;
				IRenamableTreeObject tmpSelectedObject = adaptable.getAdapter(IRenamableTreeObject.class);
				if(tmpSelectedObject != null && tmpSelectedObject.isRenameEnabled())
				{
					selectedObject = tmpSelectedObject;
				}
			}
		}

		action.setEnabled(selectedObject != null);
	}

	public void dispose()
	{
	}

	public void setActivePart(IAction action, IWorkbenchPart targetPart)
	{
		window = targetPart.getSite().getWorkbenchWindow();
	}
}
