/*
 * Tree node that wraps one AWT component and opens it in GenericSwingEditor, also offering it as
 * its single embedded Swing content. The node's display name is the component's AWT name.
 */
package com.tallarix.rice.dashboardsuite.tree.generic.swing;

import com.tallarix.rice.dashboardsuite.editor.IEditableObject;
import com.tallarix.rice.dashboardsuite.editor.IEmbeddedEditorProviderSwing;
import com.tallarix.rice.dashboardsuite.tree.TreeObject;

import java.awt.Component;

import org.eclipse.ui.IEditorInput;
import org.w3c.dom.Element;

public class GenericSwingTreeObject extends TreeObject implements
        IEditableObject, IEmbeddedEditorProviderSwing {

    private Component comp;

    private GenericSwingEditorInput input;
    
    public GenericSwingTreeObject(Component comp) {
        this.comp = comp;
    }
    
    public Component getComponent() {
        return comp;
    }

    public String getDisplayName() {
        return comp.getName();
    }

    public String getEditorID() {
        return GenericSwingEditor.EDITOR_ID;
    }

    public IEditorInput getEditorInput() {
        // The input is built once and reused, so repeated opens pass the same input object.
        if (input == null) {
            input = new GenericSwingEditorInput(this);
        }
        return input;
    }

    public boolean isEditorEnabled() {
        return true;
    }

	public Component[] createContents(Element memento) {
		// The memento is ignored, and the same component is returned every time.
		return new Component[]{comp};
	}

}
