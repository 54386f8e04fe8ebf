package com.tallarix.rice.dashboardsuite.editor;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IEditorInput;

/**
 * An editor input whose content becomes ready after creation. Listeners are told through
 * inputInitialized once it is ready.
 */
public interface IDelayedInput extends IEditorInput, IAdaptable {
    
    public void addDelayedInputListener(IDelayedInputListener listener);
    
    public void removeDelayedInputListener(IDelayedInputListener listener);
    
    /**
     * indicates that the editor has been closed and any long running processes should be killed
     */
    public void editorClosed();
    
    /**
     * In DelayedInput this is true once the input has been set.
     */
    public boolean isIntialized();
}
