package com.tallarix.rice.dashboardsuite.util;

import com.tallarix.common.connection.util.IDirtyStateObject;
import com.tallarix.rice.dashboardsuite.tree.IToolTipProvider;
import com.tallarix.rice.dashboardsuite.tree.TreeObject;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.ISaveablesLifecycleListener;
import org.eclipse.ui.ISaveablesSource;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.Saveable;
import org.eclipse.ui.SaveablesLifecycleEvent;

/**
 * Saveable for 'dirty' tree objects. This allows the abstraction of saveables down to the TreeObjectSaveable.
 *
 */
public abstract class TreeObjectSaveable extends Saveable implements ISaveablesSource, IPropertyChangeListener {

    /** 
     * Static accessor for internal variable saveAllBeingCalled.
     * <br>
     * A global flag used to determine if a save-all operation is in progress.
     * 
     * @return true if doSaveAll operation has been called.
     */
    public static boolean isSaveAllBeingCalled() {
		// The flag is static, so every instance shares it. This class only stores it; callers set
		// it and must clear it again.
		return TreeObjectSaveable.saveAllBeingCalled;
	}

	/*
     * A global flag used to determine if a save-all operation is in progress.
     */
	private static boolean saveAllBeingCalled = false;

    /** 
     * Static setter for internal variable saveAllBeingCalled
     * <br>
     * A global flag used to determine if a save-all operation is in progress.
     * 
     * @param saveAllBeingCalled set to true if saving all.
     */
    public static void setSaveAllBeingCalled(boolean saveAllBeingCalled) {
		TreeObjectSaveable.saveAllBeingCalled = saveAllBeingCalled;
	}


	/**
	 * equals and hashCode are based only on this object, so it must stay non-null and should not
	 * be replaced.
	 */
	private TreeObject obj;
    /**
     * Once true, this is never reset. The saveable then reports clean and lists no saveables.
     */
    private boolean closed = false;


    /**
     * Constructor that allows for an object to be saveable through the base
     * Saveable interface. This adds support for Saveables which 
     * essentially prompt us to save any dirty objects when the application
     * is about to close.
     * 
     * This also acts as an IPropertyChangeListener on the object. It will
     * fire lifecycle events whenever the dirty state of the resource changes.
     * 
     * @param obj object to encapsulate
     */
    public TreeObjectSaveable(TreeObject obj) {
        this.obj = obj;
        
        // add to Post-Client Initialization dirty object management
        Object lifecycleObj = PlatformUI.getWorkbench().getService(ISaveablesLifecycleListener.class);
        // The service may be missing or of another type; in that case no lifecycle event is sent.
        if (lifecycleObj instanceof ISaveablesLifecycleListener) {
            ISaveablesLifecycleListener saveLife = (ISaveablesLifecycleListener) lifecycleObj;
            // At this point closed is still false, so getSaveables() returns an array holding just
            // this saveable.
            saveLife.handleLifecycleEvent( new SaveablesLifecycleEvent(this,
                                                                       SaveablesLifecycleEvent.POST_OPEN,
                                                                       getSaveables(),
                                                                       false));
            
        }
        
        // listen for dirty state changes of the object
        obj.addPropertyChangeListener(this);
    }
        
    @Override
    public String getName() {
        return obj.getDisplayName();
    }
    
    public String getToolTipText() {
        IToolTipProvider toolTipProvider = (IToolTipProvider) obj.getAdapter(IToolTipProvider.class);
        if (toolTipProvider != null) {
            return toolTipProvider.getToolTipText();
        }
        return null;
    }

    public ImageDescriptor getImageDescriptor() {
        IImageDescriptorProvider idp = (IImageDescriptorProvider) obj.getAdapter(IImageDescriptorProvider.class);
        if (idp != null) {
            return idp.getImageDescriptor(IImageDescriptorProvider.PIXELS_16);
        }
        return null;
    }

    /**
     * Save As is not supported; this does nothing.
     */
    public void doSaveAs() {
        
    }
    
    /**
     * Determines if objects will have a Save As wizard to do file system
     * configuring when saving and since our system has no use for this
     * the method will turn this off.
     */
    public boolean isSaveAsAllowed() {
        return false;
    }

    /*
     * Returns whether this saveable should be saved when the workbench closes.
     * 
     * @return always false
     */
    public boolean isSaveOnCloseNeeded() {
        return false;
    }

    /**
     * A closed saveable is never dirty. Any non-zero dirty state counts as dirty, and a tree
     * object without an IDirtyStateObject adapter is always clean.
     */
    @Override
    public boolean isDirty() {
        if (closed) {
            return false;
        }
        
        IDirtyStateObject ido = (IDirtyStateObject) obj.getAdapter(IDirtyStateObject.class);
        if (ido != null) {
            int dirtyState = ido.getDirtyState();
            if (dirtyState != 0) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }
    
    
    public TreeObject getTreeObject() {
        return this.obj;
    }
    
    /**
     * Two saveables that wrap equal tree objects count as the same saveable. hashCode must keep
     * using the same object so the two methods stay consistent.
     */
    @Override
    public boolean equals(Object object) {
        if (object instanceof TreeObjectSaveable) {
            return getTreeObject().equals(((TreeObjectSaveable)object).getTreeObject());
        }
        return false;
    }
    
    @Override
    public int hashCode() {
        return getTreeObject().hashCode();
    }
    
    @Override
    public Saveable[] getSaveables() {
        // An empty array after close keeps the workbench from listing or prompting for this
        // saveable again.
        if (this.closed) {
            return new Saveable[0];
        } else {
            return new Saveable[] { this };
        }
    }

    public Saveable[] getActiveSaveables() {
        return new Saveable[0];
    }

    /**
     * Returns SWT.YES, SWT.NO or SWT.CANCEL. A clean saveable returns SWT.YES without showing a
     * dialog. Display.getCurrent() returns null off the UI thread, so this must run on the UI
     * thread.
     */
    public int promptAndSave(boolean allowCancel) throws CoreException{
        if (!isDirty()) {
            // nothing to do
            return SWT.YES;
        }

        
        if (allowCancel){
            MessageDialog dg = new MessageDialog(Display.getCurrent().getActiveShell(),
					            				"Save Resource",
					            				null,
					            				"'" + getName() + "' has been modified. Save changes?",
					            				MessageDialog.QUESTION_WITH_CANCEL,
					            				new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL, IDialogConstants.CANCEL_LABEL }, //$NON-NLS-1$
					            				0);

            // the result is the index of the pressed button
            switch (dg.open()) {
                // The cases follow the button order Yes, No, Cancel. Index 0 is also the default
                // button.
                case 0:
                    doSave(new NullProgressMonitor());
                    return SWT.YES;
                case 1:
                    // Don't save
                    return SWT.NO;
                case 2:
                    return SWT.CANCEL;
                // Any other result, such as closing the dialog without pressing a button, is
                // treated as No and nothing is saved.
                default:
                    return SWT.NO;
            }
                        
        } else if (MessageDialog.openQuestion(Display.getCurrent().getActiveShell(), 
                                          "Save Resource", 
                                          ("'" + getName() + "' has been modified. Save changes?"))) { //$NON-NLS-1$ //$NON-NLS-2$
            // Without cancel, only Yes or No is possible, and No falls through to SWT.NO.
            doSave(new NullProgressMonitor());
            return SWT.YES;
            
        }
        return SWT.NO;
    }
    
    /**
     * Returns true once closed. On Cancel the saveable stays open and keeps listening. Calling
     * this again after close still sends a second POST_CLOSE, with an empty array.
     */
    public boolean close(boolean promptIfDirty, boolean allowCancel) throws CoreException {
        boolean canClose = true;

        if (promptIfDirty) {
            int returnCode = promptAndSave(allowCancel);
            canClose = returnCode != SWT.CANCEL;
        }
        
        if (canClose) {
            // Read before setting closed, because getSaveables() returns an empty array
            // afterwards. Without this, the POST_CLOSE event would not name this saveable.
            Saveable[] saveables = getSaveables();
            
            this.closed = true;
            this.obj.removePropertyChangeListener(this);
            
            // inform the saveables lifecycle listener the resource is now closed
            Object lifecycleObj = PlatformUI.getWorkbench().getService(ISaveablesLifecycleListener.class);
            if (lifecycleObj instanceof ISaveablesLifecycleListener) {
                ISaveablesLifecycleListener saveLife = (ISaveablesLifecycleListener) lifecycleObj;
                saveLife.handleLifecycleEvent( new SaveablesLifecycleEvent(this,
                                                                           SaveablesLifecycleEvent.POST_CLOSE,
                                                                           saveables,
                                                                           true));
                
            }
        }
        
        return this.closed;
    }
    
    @Override
    public void propertyChange(PropertyChangeEvent event) {
        if (event != null) {
            // Only a "dirty" change fired by the wrapped object itself is forwarded. Other
            // properties and other sources are ignored.
            if ("dirty".equals(event.getProperty()) && (event.getSource() == this.obj)) {
                Object lifecycleObj = PlatformUI.getWorkbench().getService(ISaveablesLifecycleListener.class);
                if (lifecycleObj instanceof ISaveablesLifecycleListener) {
                    ISaveablesLifecycleListener saveLife = (ISaveablesLifecycleListener) lifecycleObj;
                    saveLife.handleLifecycleEvent( new SaveablesLifecycleEvent(this,
                                                                               SaveablesLifecycleEvent.DIRTY_CHANGED,
                                                                               getSaveables(),
                                                                               false));                
                }
            } 
        }
    }


}
