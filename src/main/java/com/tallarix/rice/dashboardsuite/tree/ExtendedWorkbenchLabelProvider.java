/*
 * Label provider for workbench trees. It shrinks decorated images that are not 16 by 16 pixels to
 * that size, and it colors labels by a dirty-state bit mask. That mask is read from the element
 * itself or from its IDirtyStateObject adapter; elements without one get the superclass color.
 */
package com.tallarix.rice.dashboardsuite.tree;

import com.tallarix.common.connection.util.IDirtyStateObject;
import com.tallarix.rice.dashboardsuite.decorators.ImageDescriptorConsts;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Display;

public class ExtendedWorkbenchLabelProvider extends ClearableWorkbenchLabelProvider {

	@Override
	protected ImageDescriptor decorateImage(ImageDescriptor input, Object element) {
		
		// The superclass decoration is applied first, so the scaling below acts on the already
		// decorated image.
		ImageDescriptor desc = super.decorateImage(input, element);
		
		// Scale images rendered into trees to size 16
		if (desc != null) {
			ImageData data = desc.getImageData();
			if (data != null) {
				// Example: a 32x32 image is scaled to 16x16 in a new descriptor. Every image is
				// checked, so each one of another size is scaled.
				if (data.width != ImageDescriptorConsts.PIXELS_16 || data.height != ImageDescriptorConsts.PIXELS_16) {
					// scaledTo returns new image data, and a fresh descriptor wraps it; the input
					// descriptor is left as it was.
					data = data.scaledTo(ImageDescriptorConsts.PIXELS_16, ImageDescriptorConsts.PIXELS_16);
					desc = ImageDescriptor.createFromImageData(data);
				}
			}
		}
		
		return desc;
	}
	
	@Override
	public Color getForeground(Object element) {
		
		IDirtyStateObject dsProvider = null;
		if (element instanceof IDirtyStateObject) {
			dsProvider = (IDirtyStateObject) element;
		} else if (element instanceof IAdaptable) {
			element = ((IAdaptable)element).getAdapter(IDirtyStateObject.class);
			if (element instanceof IDirtyStateObject)
				dsProvider = (IDirtyStateObject)element;
		}

		if (dsProvider != null) {
			// Bits are tested in the order 2, 4, 8, so the first one set wins: a state of 6 shows
			// dark green, 12 shows red, and 1 or 0 falls through to the superclass color.
			int dirtyState = dsProvider.getDirtyState();
			if ((dirtyState & 2) != 0) {
				// Display.getCurrent() returns a display only on a UI thread, so this method has
				// to be called from the display thread.
				return Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GREEN);
			} else if ((dirtyState & 4) != 0) {
				return Display.getCurrent().getSystemColor(SWT.COLOR_RED);
			} else if ((dirtyState & 8) != 0) {
				return Display.getCurrent().getSystemColor(SWT.COLOR_BLUE);
			}
		}
		
		return super.getForeground(element);
	}
}
