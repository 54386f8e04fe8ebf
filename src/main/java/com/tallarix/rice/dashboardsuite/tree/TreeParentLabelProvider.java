/*
 * Supplies the text and 16-pixel icons for tree nodes in JFace viewers, showing both only in
 * column 0. The text comes from a TreeObject's display name. The icon comes from an
 * IImageDescriptorProvider, found through the element's adapter or by the element implementing it.
 * Every image it creates is tracked per element and disposed when it is replaced or when the
 * provider is disposed.
 */
package com.tallarix.rice.dashboardsuite.tree;

import com.tallarix.rice.dashboardsuite.util.IImageDescriptorProvider;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.BaseLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.graphics.Image;

public class TreeParentLabelProvider extends BaseLabelProvider 
implements ILabelProvider, ITableLabelProvider
{
	/**
	 * Keeps the most recent image for each element, keyed by the element's equals/hashCode;
	 * entries are removed only by dispose.
	 */
	private Map<Object, Image> imagesToDispose = new HashMap<Object, Image>();
	
	/**
	 * Disposes the label provider and all images it created.
	 */
	public void dispose() 
	{
		super.dispose();
		
		//Now go through and dispose all the extra images
		for(Image image : imagesToDispose.values())
		{
			if(image != null && !image.isDisposed())
				image.dispose();
		}				
		
		imagesToDispose.clear();
	}

	public Image getImage(Object element)
	{
		IImageDescriptorProvider imageProvider = null;
		// The adapter is tried first, and the element's own implementation is used only when the
		// adapter gives null.
		if(element instanceof IAdaptable)
		{
			imageProvider = ((IImageDescriptorProvider)((IAdaptable)element).getAdapter(IImageDescriptorProvider.class)); 
		}
		
		if(imageProvider == null && element instanceof IImageDescriptorProvider)
		{
			imageProvider = ((IImageDescriptorProvider)element);
		}

		if(imageProvider != null) 
		{
			ImageDescriptor desc = imageProvider.getImageDescriptor(IImageDescriptorProvider.PIXELS_16);
			
			if(desc != null)
			{
				Image image = desc.createImage();
				// A new image is created on each call, and any earlier image for the same element
				// is disposed, so each element has at most one tracked image.
				Image oldImage = imagesToDispose.put(element, image);
				if(oldImage != null)
					oldImage.dispose();
				return image;
			}
		}
		return null;
	}
	
	public String getText(Object element)
	{
		if(element instanceof TreeObject)
		{
			return ((TreeObject)element).getDisplayName();
		}
		
		return null;
	}	

	/**
	 * Columns other than 0 get no image, and getColumnText below follows the same rule for text.
	 */
	public Image getColumnImage(Object element, int columnIndex) 
	{
		if(columnIndex == 0)
		{
			return getImage(element);
		}
		return null;
	}

	public String getColumnText(Object element, int columnIndex) 
	{
		if(columnIndex == 0)
		{
			return getText(element);
		}
		return null;
	}

}
