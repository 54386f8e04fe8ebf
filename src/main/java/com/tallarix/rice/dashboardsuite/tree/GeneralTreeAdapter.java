package com.tallarix.rice.dashboardsuite.tree;

import com.tallarix.rice.dashboardsuite.util.IImageDescriptorProvider;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWTException;
import org.eclipse.ui.model.IWorkbenchAdapter;

/**
 * Provide general functionality for non TreeObject objects added to the tree.
 * It will try its hardest to keep moving along without exceptions when trees are involved.
 * <p>
 * If you add a non-existant object to a tree you get SWT exceptions, but if you add one
 * with this attached, you may see something strange, but no SWT exceptions will break you viewer.
 */
public class GeneralTreeAdapter implements IWorkbenchAdapter {
	
	/**
	 * Never returns null: a non-parent, or a parent with null children, gives an empty array.
	 */
	public Object[] getChildren(Object o) { 
		if (o instanceof TreeParent) {
			TreeParent tpo = (TreeParent)o;
			TreeObject[] children = tpo.getChildren();
			if (children != null)
				return children;
		}
		return new Object[0];
	}

	@Override
	public ImageDescriptor getImageDescriptor(Object object) {
		if (object instanceof IAdaptable) {
			IAdaptable adaptable = (IAdaptable)object;
			// Images come only from an IImageDescriptorProvider adapter at size 16. An
			// SWTException while loading gives no image instead of propagating.
			IImageDescriptorProvider iidp = (IImageDescriptorProvider)adaptable.getAdapter(IImageDescriptorProvider.class);
			if (iidp != null) {
				try {
					return iidp.getImageDescriptor(IImageDescriptorProvider.PIXELS_16);
				} catch (SWTException swte) {
					return null;
				}
			}
		}
		return null;
	}

	@Override
	public String getLabel(Object o) {
		// Objects that are not TreeObjects get a null label, and getParent returns null for them
		// as well.
		if (o instanceof TreeObject) {
			TreeObject to = (TreeObject)o;
			return to.getDisplayName();
		}
		return null;
	}

	public Object getParent(Object o) {
		if (o instanceof TreeObject) {
			TreeObject to = (TreeObject)o;
			return to.getParent();
		}
		return null;
	}
}
