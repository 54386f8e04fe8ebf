/*
 * Rebuilds an IdentifiableObjectEditorInput from a memento written by its saveState, reading the
 * identifier, display name and editor hint keys; the memento itself is passed on so that
 * additional-info children are restored.
 */
package com.tallarix.rice.dashboardsuite.editor;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IElementFactory;
import org.eclipse.ui.IMemento;

public class IdentifiableObjectEditorInputRestorer implements IElementFactory {

	public static final String ID = "com.tallarix.rice.dashboardsuite.editor.IdentifiableObjectEditorInputRestorer";
	
	/*
	 * @see org.eclipse.ui.IElementFactory#createElement(org.eclipse.ui.IMemento)
	 */
	public IAdaptable createElement(IMemento memento) {
		String primaryID = memento.getString(IdentifiableObjectEditorInput.MEM_KEY_PRIMARY_ID);
		String name = memento.getString(IdentifiableObjectEditorInput.MEM_KEY_DISPLAY_NAME);
		String editorHint = memento.getString(IdentifiableObjectEditorInput.MEM_KEY_EDITOR_HINT);
		
		// Keys missing from the memento arrive as null.
		return new IdentifiableObjectEditorInput(name, primaryID, editorHint, memento);
	}
}
