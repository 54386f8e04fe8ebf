package com.tallarix.rice.dashboardsuite.advanced.actions;

import com.tallarix.rice.dashboardsuite.Activator;
import com.tallarix.rice.dashboardsuite.advanced.views.AdvancedProductTreeView;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

/**
 * Writes the current Advanced Tree View to a file the user picks.
 */
public class ExportCustomFolderAction extends Action implements IViewActionDelegate {
	private AdvancedProductTreeView view;

	public ExportCustomFolderAction(String text, AdvancedProductTreeView view) {
		this(text);
		init(view);
	}

	public ExportCustomFolderAction(String text) {
		this();
		setText(text);
	}

	public ExportCustomFolderAction() {
		setImageDescriptor(Activator.getImageDescriptor("icons/atv/export-view.gif"));
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IViewActionDelegate#init(org.eclipse.ui.IViewPart)
	 */
	public void init(IViewPart view) {
		if (view instanceof AdvancedProductTreeView) {
			this.view = (AdvancedProductTreeView) view;
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.Action#run()
	 */
	public void run() {
		// validate that we have all of the data that we need
		if (view == null) {
			return;
		}

		// Ask the user where they want to store the file
		FileDialog fd = new FileDialog(view.getSite().getShell(), SWT.SAVE);
		
		String fName = view.getCustomViewName();
		if (fName != null) {
		    // The suggested file name is the view name plus ".folderview", e.g. "Studio" becomes
		    // "Studio.folderview".
		    fd.setFileName(new StringBuilder(view.getCustomViewName()).append(".folderview").toString());
		}
        // Filter names and extensions are parallel arrays and must stay in the same order.
        fd.setFilterNames(new String[] { "Advanced Tree View (*.folderview)", "All Files (*.*)" });
        fd.setFilterExtensions(new String[] { "*.folderview", "*.*" });
		fd.setText("Export Advanced Tree View");
		String path = fd.open();
		if (path != null) {
			File file = new File(path);
			// A file that does not exist yet needs no confirmation.
			boolean overwrite = !file.exists();
			// The loop repeats until the user agrees to replace a file, picks one that does not exist
			// yet, or cancels the file dialog, which makes path null.
			while (!overwrite && (path != null)) {
				overwrite = MessageDialog.openQuestion(view.getSite().getShell(), "Replace File", 
					new StringBuilder(path).append("\" already exists.\nWould you like to replace it?").toString());
				if (!overwrite) {
					path = fd.open();
					if (path != null) {
						file = new File(path);
						overwrite = !file.exists();
					}
				}
			}
			
			if ((path != null) && overwrite) {
				try {
					// The chosen local file is wrapped as an IFileStore, which is the type
					// doExport takes.
					view.doExport(EFS.getLocalFileSystem().getStore(file.toURI()));
				} catch (IOException e) {
					MessageDialog.openError(view.getSite().getShell(), "Error", 
						new StringBuilder("Unable to export Advanced Tree View to ").append(path).append(".\n").append(e.getLocalizedMessage()).toString());
				}
			}
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction action) {
		// All of the work is done in the run() method above
		run();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		// We don't care about the selected object
	}
}
