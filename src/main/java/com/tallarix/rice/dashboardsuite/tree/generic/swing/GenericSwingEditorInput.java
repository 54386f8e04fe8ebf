/*
 * Editor input that wraps a GenericSwingTreeObject. The component, adapters and name come straight
 * from the tree object. The 16-pixel image and the tooltip come from it only when it implements
 * the matching provider interface; otherwise they are null.
 */
package com.tallarix.rice.dashboardsuite.tree.generic.swing;

import com.tallarix.rice.dashboardsuite.tree.IToolTipProvider;
import com.tallarix.rice.dashboardsuite.util.IImageDescriptorProvider;

import java.awt.Component;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class GenericSwingEditorInput implements IEditorInput {

    private GenericSwingTreeObject treeObj;

    public GenericSwingEditorInput(GenericSwingTreeObject treeObj) {
        this.treeObj = treeObj;
    }

    public Component getComponent() {
        return treeObj.getComponent();
    }

    public Object getAdapter(Class adapter) {
        return treeObj.getAdapter(adapter);
    }

    /**
     * It always reports that it exists and returns no persistable element, so the editor is not
     * restored across sessions.
     */
    public boolean exists() {
        return true;
    }

    public ImageDescriptor getImageDescriptor() {
        // Without IImageDescriptorProvider the editor gets no image.
        if (treeObj instanceof IImageDescriptorProvider) {
            return ((IImageDescriptorProvider) treeObj).getImageDescriptor(IImageDescriptorProvider.PIXELS_16);
        }
        return null;
    }

    public String getName() {
        return treeObj.getDisplayName();
    }

    public IPersistableElement getPersistable() {
        return null;
    }

    public String getToolTipText() {
        if (treeObj instanceof IToolTipProvider) {
            return ((IToolTipProvider)treeObj).getToolTipText();
        }
        return null;
    }
}
