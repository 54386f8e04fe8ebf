/*
 * Rebuilds an EmptyEditorInput from a memento by creating an empty instance and letting
 * restoreState fill it; ID is the value EmptyEditorInput reports as its factory ID.
 */
package com.tallarix.rice.dashboardsuite.editor;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IElementFactory;
import org.eclipse.ui.IMemento;

public class EmptyEditorInputFactory implements IElementFactory {

    public static final String ID="com.tallarix.rice.dashboardsuite.editor.EmptyEditorInputFactory";
    
    public IAdaptable createElement(IMemento memento) {
        EmptyEditorInput input=new EmptyEditorInput();
        input.restoreState(memento);
        return input;
    }
}
