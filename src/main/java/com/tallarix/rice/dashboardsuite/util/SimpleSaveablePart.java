package com.tallarix.rice.dashboardsuite.util;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.ISaveablePart;
import org.eclipse.ui.Saveable;

/**
 * This is an implementation of ISaveablePart that only expects that a single Saveable exists.  It is implemented for special
 * cases where saving is handled on a global scale but must be triggered with this object.
 */
public class SimpleSaveablePart implements ISaveablePart {
    private Saveable saveable;

    public SimpleSaveablePart(Saveable saveable) {
        this.saveable = saveable;
    }

    /**
     * @see ISaveablePart.doSave(IProgressMonitor monitor)
     */
    @Override
    public void doSave(IProgressMonitor monitor) {
    	try {
	    	// A failure is shown in an error dialog instead of being thrown. Display.getCurrent()
	    	// is non-null only on the UI thread, so this must run there.
	    	saveable.doSave(monitor);
    	} catch (CoreException ex) {
    		MessageDialog.openError(Display.getCurrent().getActiveShell(), "Unable to Save", 
    				"Exception while saving " + saveable.getName() + ":\n" + ex.getClass().getName() + "\n" + ex.getMessage());
    	}
    }

    /**
     * @see ISaveablePart.doSaveAs()
     */
    @Override
    public void doSaveAs() {
    }

    /**
     * @see ISaveablePart.isDirty()
     */
    @Override
    public boolean isDirty() {
        return saveable.isDirty();
    }

    /**
     * @see ISaveablePart.isSaveAsAllowed()
     */
    @Override
    public boolean isSaveAsAllowed() {
        // Save As and save-on-close are both off, so saving happens only through an explicit
        // doSave.
        return false;
    }

    /**
     * @see ISaveablePart.isSaveOnCloseNeeded()
     */
    @Override
    public boolean isSaveOnCloseNeeded() {
        return false;
    }
}
