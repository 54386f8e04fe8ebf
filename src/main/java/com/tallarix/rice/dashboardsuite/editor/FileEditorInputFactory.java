/*
 * Rebuilds a FileEditorInput from a memento by creating an empty instance and letting restoreState
 * resolve it; ID is the value FileEditorInput reports as its factory ID.
 */
package com.tallarix.rice.dashboardsuite.editor;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IElementFactory;
import org.eclipse.ui.IMemento;

public class FileEditorInputFactory implements IElementFactory {

    public static final String ID="com.tallarix.rice.dashboardsuite.editor.FileEditorInputFactory";
    
    public IAdaptable createElement(IMemento memento) {
        FileEditorInput input=new FileEditorInput();
        input.restoreState(memento);
        return input;
    }
}
