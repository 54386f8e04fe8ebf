package com.tallarix.rice.dashboardsuite.util;

import com.tallarix.rice.dashboardsuite.decorators.ImageDescriptorConsts;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Extends ImageDescriptorConsts so implementors can use its constants for the decorator bitfield
 * unqualified.
 */
public interface IImageDescriptorProvider extends ImageDescriptorConsts {

	/**
	 * Create an image descriptor for this object. The result can be
	 * converted to an image by calling {@link ImageDescriptor#createImage()}.
	 * Callers should be aware that each call to createImage requires
	 * destruction of the associated image object.
	 * @param decorator a bitfield.
	 * @return an image descriptor.
	 * @see ImageDescriptorConsts
	 */
	public ImageDescriptor getImageDescriptor(int decorator);
}
