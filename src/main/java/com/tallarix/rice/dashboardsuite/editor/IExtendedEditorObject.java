package com.tallarix.rice.dashboardsuite.editor;

import org.eclipse.ui.IEditorInput;

/**
 * An object that can be opened in an editor, selected by an editor hint
 */
public interface IExtendedEditorObject {

	/**
	 * Hint values passed to the three methods below, letting one object report a different enabled
	 * state, editor ID and input for default, wizard and console use.
	 */
	public static final String EDITOR_HINT_DEFAULT ="default";
	public static final String EDITOR_HINT_WIZARD  ="wizard";
	public static final String EDITOR_HINT_CONSOLE ="console";
	
	/**
	 * returns whether or not the current node should be editable
	 */
	public boolean isEditorEnabled(String hint);

	/**
	 * returns the ID string for the editor to launch
	 */
	public String getEditorID(String hint);

	/**
	 * returns the editorinput of the object to be edited
	 */
	public IEditorInput getEditorInput(String hint);
}
