/*
 * Restores URLEditorInput instances for mementos tagged with this factory's ID, starting from an
 * empty input and letting restoreState fill in its state.
 */
package com.tallarix.rice.dashboardsuite.editor;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IElementFactory;
import org.eclipse.ui.IMemento;

/**
 * Restorer of URLEditorInput elements.
 */
public class URLEditorInputFactory implements IElementFactory {

    public static final String ID = "com.tallarix.rice.dashboardsuite.editor.URLEditorInputFactory";

    /*
     * @see org.eclipse.ui.IElementFactory#createElement(org.eclipse.ui.IMemento)
     */
    public IAdaptable createElement(IMemento memento) {
        URLEditorInput result = new URLEditorInput();
        // Without this call, the input has no path or file.
        result.restoreState(memento);
        return result;
    }
}
