/*
 * Decorates the image of any element that is an IStatusProvider, or adapts to one, with an 8-pixel
 * status overlay at the bottom right, unless its status is suppressed, and caches one overlay icon
 * per base image, overlay and quadrant. Text decoration and listener calls go straight to the
 * parent decorator. Callers bracket a refresh with markRefreshStarted and markRefreshComplete: the
 * start marks every cached icon as a disposal candidate, each decorateImage call clears the mark
 * on the icon it uses, and the completion disposes the images of icons still marked and drops them
 * from the cache.
 */
package com.tallarix.rice.dashboardsuite.decorators;

import com.tallarix.rice.dashboardsuite.util.IStatusProvider;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.DecorationOverlayIcon;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;

/**
 * A decorator that stores all the decorations it uses so that it can
 * delete them at the end of the update cycle if they have not been
 * used recently.
 * 
 */
public class ClearableDecoratorManager implements ILabelDecorator {

	/**
	 * A Decoration descriptor.
	 */
	public static class DecorationInfo {
		
		/**
		 * Cache key: equals and hashCode cover all three fields, so the same base image, overlay
		 * and quadrant map onto one icon.
		 */
		private Image baseImage;
		private ImageDescriptor overlayImage;
		private int quadrant;
		
		public DecorationInfo(Image baseImage, ImageDescriptor overlayImage, int quadrant) {
			this.baseImage = baseImage;
			this.overlayImage = overlayImage;
			this.quadrant = quadrant;
		}
		
		public Image getBaseImage() {
			return baseImage;
		}
		
		public ImageDescriptor getOverlayImage() {
			return overlayImage;
		}
		
		public int getQuadrant() {
			return quadrant;
		}

		@Override
		public int hashCode() {
			// The usual 31-multiplier fold; for example, two null images and quadrant 3 give
			// ((1*31+0)*31+0)*31+3 = 29794.
			final int prime = 31;
			int result = 1;
			result = prime * result
					+ ((baseImage == null) ? 0 : baseImage.hashCode());
			result = prime * result
					+ ((overlayImage == null) ? 0 : overlayImage.hashCode());
			result = prime * result + quadrant;
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			DecorationInfo other = (DecorationInfo) obj;
			if (baseImage == null) {
				if (other.baseImage != null)
					return false;
			} else if (!baseImage.equals(other.baseImage))
				return false;
			if (overlayImage == null) {
				if (other.overlayImage != null)
					return false;
			} else if (!overlayImage.equals(other.overlayImage))
				return false;
			if (quadrant != other.quadrant)
				return false;
			return true;
		}
		
	}
	
	public static class MyDecorationOverlayIcon extends DecorationOverlayIcon {

		private DecorationInfo decoration;
		private Image cache;
		
		public MyDecorationOverlayIcon(DecorationInfo decoration) {
			super(decoration.getBaseImage(), decoration.getOverlayImage(), decoration.getQuadrant());
			this.decoration = decoration;
		}

		public DecorationInfo getDecorationInfo() {
			return decoration;
		}
		
		/**
		 * Returns the same Image on every call after the first, so the viewer gets one image per
		 * key until dispose releases it.
		 */
		public Image createImage() {
			if (cache != null) {
				return cache;
			}
			cache = super.createImage();
			return cache;
		}
		
		public void dispose() {
			if (cache != null) {
				cache.dispose();
				cache = null;
			}
		}
		
	}
	
	/**
	 * Entries stay until dispose, or until markRefreshComplete finds them unused in a refresh.
	 */
	private Map<DecorationInfo,MyDecorationOverlayIcon> descriptors = new HashMap<DecorationInfo,MyDecorationOverlayIcon>();
	/**
	 * Icons not yet used in the current refresh; it is null outside a refresh, and decorateImage
	 * then does no tracking.
	 */
	private Collection<MyDecorationOverlayIcon> toDispose;
	private ILabelDecorator parent;

	public ClearableDecoratorManager(ILabelDecorator parent) {
		this.parent = parent;
	}
	
	@Override
	public Image decorateImage(Image image, Object element) {
		// IAdaptable is tried first, so an adaptable element whose adapter lookup gives null gets
		// no overlay, even if it implements IStatusProvider.
		IStatusProvider sp  = null;
		if (element instanceof IAdaptable) {
			sp = (IStatusProvider) ((IAdaptable)element).getAdapter(IStatusProvider.class);
		} else if (element instanceof IStatusProvider) {
			sp = (IStatusProvider) element;
		}
		
		if (sp != null) {
			
			if (sp.isStatusSuppressed()) {
				return image;
			}
			
			int quadrant = IDecoration.BOTTOM_RIGHT;
			ImageDescriptor descriptor = 
				StatusImageDescriptorFactory.getDescriptor(sp.getStatus(),
						ImageDescriptorConsts.PIXELS_8);
			// getDescriptor returns null when there is no plugin Activator; the base image then
			// comes back unchanged.
			if (descriptor != null) {
				DecorationInfo combinedImage = new DecorationInfo(image, descriptor, quadrant);
				MyDecorationOverlayIcon decoration = descriptors.get(combinedImage);
				if (decoration == null) {
					decoration = new MyDecorationOverlayIcon(combinedImage);
					descriptors.put(combinedImage, decoration);
				}
				// Keeps this icon in use, so markRefreshComplete will not dispose it.
				if (toDispose != null) {
					toDispose.remove(decoration);
				}
				return decoration.createImage();
			}
		}
		
		return image;
	}

	@Override
	public String decorateText(String text, Object element) {
		return parent.decorateText(text, element);
	}

	@Override
	public void addListener(ILabelProviderListener listener) {
		parent.addListener(listener);
	}

	@Override
	public void dispose() {
		for(MyDecorationOverlayIcon icon:descriptors.values().toArray(new MyDecorationOverlayIcon[descriptors.size()])) {
			icon.dispose();
		}
		descriptors.clear();
	}

	@Override
	public boolean isLabelProperty(Object element, String property) {
		return parent.isLabelProperty(element, property);
	}

	@Override
	public void removeListener(ILabelProviderListener listener) {
		parent.removeListener(listener);
	}
	
	public void markRefreshStarted() {
		toDispose = new HashSet<MyDecorationOverlayIcon>(descriptors.size());
		for(MyDecorationOverlayIcon icon:descriptors.values()) {
			toDispose.add(icon);
		}
	}
	
	public void markRefreshComplete() {
		// Nothing to do unless markRefreshStarted ran first.
		if (toDispose == null) {
			return;
		}
		
		for(MyDecorationOverlayIcon icon:toDispose) {
			// createImage hands back the icon's cached Image, creating one if none is cached, and
			// that image is disposed before the entry leaves the cache.
			Image img = icon.createImage();
			if (img != null) {
				img.dispose();
				descriptors.remove(icon.getDecorationInfo());
			}
		}
		// Ends tracking for decorateImage calls made outside a refresh.
		toDispose = null;
	}
}
