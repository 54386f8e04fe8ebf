package com.tallarix.rice.dashboardsuite.actions;

/**
 * Action which forces the opening of a duplicate editor
 * based on the selected object.
 * 
 * @see AbstractOpenEditableObjectAction
 */
public class OpenDuplicateEditableObjectAction
		extends OpenEditableObjectAction {

	/**
	 * Returns 0 indicating that we will always create a new
	 * editor window.
	 */
	@Override
	protected int getEditorMatchMask() {
		// No match flags are set, which the class contract treats as always opening a new editor
		// window.
		return 0;
	}
}
