package com.tallarix.rice.dashboardsuite.tree;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.Adapters;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.model.IWorkbenchAdapter;

/**
 * A label provider that takes labels and images from the elements' IWorkbenchAdapter. It keeps
 * the images it creates so that, at the end of a refresh cycle, it can dispose the ones that were
 * not used since the refresh started.
 */
public class ClearableWorkbenchLabelProvider extends LabelProvider implements IColorProvider {

	private Map<ImageDescriptor, Image> images = new HashMap<ImageDescriptor, Image>();
	private Set<ImageDescriptor> toDispose;

	/**
	 * Lets subclasses change the image descriptor of an element. Returns it unchanged by default.
	 */
	protected ImageDescriptor decorateImage(ImageDescriptor input, Object element) {
		return input;
	}

	@Override
	public String getText(Object element) {
		IWorkbenchAdapter adapter = Adapters.adapt(element, IWorkbenchAdapter.class);
		if (adapter == null) {
			return "";
		}
		String label = adapter.getLabel(element);
		return label == null ? "" : label;
	}

	@Override
	public Image getImage(Object element) {
		IWorkbenchAdapter adapter = Adapters.adapt(element, IWorkbenchAdapter.class);
		if (adapter == null) {
			return null;
		}
		ImageDescriptor descriptor = adapter.getImageDescriptor(element);
		if (descriptor == null) {
			return null;
		}
		descriptor = decorateImage(descriptor, element);
		Image image = images.get(descriptor);
		if (image == null) {
			image = descriptor.createImage(false);
			if (image == null) {
				return null;
			}
			images.put(descriptor, image);
		}
		// Outside a refresh cycle toDispose is null and nothing is tracked.
		if (toDispose != null) {
			toDispose.remove(descriptor);
		}
		return image;
	}

	@Override
	public Color getForeground(Object element) {
		return null;
	}

	@Override
	public Color getBackground(Object element) {
		return null;
	}

	/**
	 * Takes a snapshot of every image at refresh start; getImage removes the ones it hands out.
	 */
	public void markRefreshStarted() {
		toDispose = new HashSet<ImageDescriptor>(images.keySet());
	}

	/**
	 * Disposes the images not handed out since markRefreshStarted.
	 */
	public void markRefreshComplete() {
		for (ImageDescriptor descriptor : toDispose) {
			Image image = images.remove(descriptor);
			if (image != null) {
				image.dispose();
			}
		}
		toDispose = null;
	}

	@Override
	public void dispose() {
		for (Image image : images.values()) {
			image.dispose();
		}
		images.clear();
		super.dispose();
	}
}
