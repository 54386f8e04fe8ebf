package com.tallarix.rice.dashboardsuite.editor;

import org.eclipse.ui.IEditorInput;

/**
 * An object that can be opened in an editor
 */
public interface IEditableObject {
    
    /**
     * returns whether or not the current node should be editable
     */
    public boolean isEditorEnabled();
    
    /**
     * returns the ID string for the editor to launch
     */
    public String getEditorID();
    
    /**
     * returns the editorinput of the object to be edited
     */
    public IEditorInput getEditorInput();
}
