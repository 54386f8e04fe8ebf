/*
 * Acts as an ISaveablePart whose save state comes from whatever the given selection provider has
 * selected. Each method reads the selection afresh and adapts it through SelectionHelper to
 * Saveable or ISaveablePart. Dirty and save-on-close report true if any adapted item does, and
 * Save As goes to every item that allows it. Only the provider is stored, so each result follows
 * the selection at the moment of the call.
 */
package com.tallarix.rice.dashboardsuite.util;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.ISaveablePart;
import org.eclipse.ui.Saveable;

public class SelectionSaveManager implements ISaveablePart {
	private ISelectionProvider selectionProvider;
	
	public SelectionSaveManager(ISelectionProvider selectionProvider) {
		this.selectionProvider = selectionProvider;
	}
	
	public ISelectionProvider getSelectionProvider() {
		return selectionProvider;
	}
	
	/**
	 * Null when no provider was given; callers pass this straight to
	 * SelectionHelper.adaptSelection.
	 */
	protected ISelection getCurrentSelection() {
		ISelectionProvider selProv = getSelectionProvider();
		if (selProv != null)
			return selProv.getSelection();
		return null;
	}

	/**
	 * @see ISaveablePart.doSave(IProgressMonitor monitor)
	 */
	@Override
	public void doSave(IProgressMonitor monitor) {
		// Only dirty Saveables are saved. A CoreException from one is shown in an error dialog, and
		// the rest are still saved; the monitor is then cancelled so the caller knows. The dialog
		// needs Display.getCurrent(), which is non-null only on the UI thread.
		boolean failed = false;
		Object[] saves = SelectionHelper.adaptSelection(getCurrentSelection(), Saveable.class);
		if (saves != null) {
			for (Object save : saves) {
				if (((Saveable)save).isDirty())
					try {
						((Saveable)save).doSave(monitor);
					} catch (CoreException e) {
						MessageDialog.openError(Display.getCurrent().getActiveShell(), "Unable to Save",
								"Exception while saving " + ((Saveable)save).getName() + ":\n" + e.getClass().getName() + "\n" + e.getMessage());
						failed = true;
					}
			}
		}
		if (failed && monitor != null)
			monitor.setCanceled(true);
	}

	/**
	 * @see ISaveablePart.doSaveAs()
	 */
	@Override
	public void doSaveAs() {
		Object[] saves = SelectionHelper.adaptSelection(getCurrentSelection(), ISaveablePart.class);
		if (saves != null) {
			for (Object save : saves) {
				// The instanceof test guards the cast, since adaptSelection returns a plain Object
				// array.
				if ((save instanceof ISaveablePart) && ((ISaveablePart)save).isSaveAsAllowed())
					((ISaveablePart)save).doSaveAs();
			}
		}
	}

	/**
	 * @see ISaveablePart.isDirty()
	 */
	@Override
	public boolean isDirty() {
		// The part therefore shows as clean for the whole of a Save All run, whatever its selected
		// items hold.
		if (TreeObjectSaveable.isSaveAllBeingCalled())
			return false; // Can't check this for Save All
		Object[] saves = SelectionHelper.adaptSelection(getCurrentSelection(), Saveable.class);
		if (saves != null) {
			for (Object save : saves) {
				if (((Saveable)save).isDirty())
					return true;
			}
		}
		return false;
	}

	/**
	 * @see ISaveablePart.isSaveAsAllowed()
	 */
	@Override
	public boolean isSaveAsAllowed() {
		// True as soon as one adapted item allows Save As, the same test doSaveAs uses to pick the
		// items it forwards to.
		Object[] saves = SelectionHelper.adaptSelection(getCurrentSelection(), ISaveablePart.class);
		if (saves != null) {
			for (Object save : saves) {
				if ((save instanceof ISaveablePart) && ((ISaveablePart)save).isSaveAsAllowed())
					return true;
			}
		}
		return false;
	}

	/**
	 * @see ISaveablePart.isSaveOnCloseNeeded()
	 */
	@Override
	public boolean isSaveOnCloseNeeded() {
		Object[] saves = SelectionHelper.adaptSelection(getCurrentSelection(), ISaveablePart.class);
		if (saves != null) {
			for (Object save : saves) {
				if ((save instanceof ISaveablePart) && ((ISaveablePart)save).isSaveOnCloseNeeded())
					return true;
			}
		}
		return false;
	}
}
