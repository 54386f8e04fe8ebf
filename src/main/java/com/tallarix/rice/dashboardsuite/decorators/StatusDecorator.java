/*
 * Adds an 8-pixel status ball at the bottom right of any element that is an IStatusProvider, or
 * adapts to one, and whose status is not suppressed. While it decorates, it registers one shared
 * status listener on the provider. Each later status change becomes a LabelProviderChangedEvent
 * for that provider, sent to every registered label provider listener on the UI thread, so viewers
 * redraw the decoration. Only the "statusUpdate" property counts as a label property.
 */
package com.tallarix.rice.dashboardsuite.decorators;

import com.tallarix.rice.dashboardsuite.Activator;
import com.tallarix.rice.dashboardsuite.util.IStatusListener;
import com.tallarix.rice.dashboardsuite.util.IStatusProvider;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * An decorator that adorns <code>IStatusProvider</code> object with a
 * green/yellow/red/orange/gray status ball.
 * 
 */
public class StatusDecorator implements ILightweightLabelDecorator {
	
	public static final String PROPERTY_STATUS_CHANGED = "statusUpdate";

	/**
	 * A copy-on-write set lets fireChange loop over listeners while others are added or removed,
	 * and it holds each listener once.
	 */
	private Set<ILabelProviderListener> lpl = new CopyOnWriteArraySet<ILabelProviderListener>();
	
	private IStatusListener listener = new IStatusListener() {
		@Override
		public void statusChanged(IStatusProvider provider, int statusLevel, String message) {
			fireChange(provider);
		}
	};

	@Override
	public void decorate(Object element, IDecoration decoration) {
		IStatusProvider sp  = null;
		if (element instanceof IAdaptable) {
			sp = (IStatusProvider) ((IAdaptable)element).getAdapter(IStatusProvider.class);
		} else if (element instanceof IStatusProvider) {
			sp = (IStatusProvider) element;
		}
		
		if (sp != null) {
			
			if (sp.isStatusSuppressed()) {
				return;
			}
			
			// Runs on every decorate pass with the same listener instance, before the overlay is
			// added.
			sp.addStatusListener(listener);
			
			int quadrant = IDecoration.BOTTOM_RIGHT;
			ImageDescriptor descriptor = StatusImageDescriptorFactory.getDescriptor(sp.getStatus(), ImageDescriptorConsts.PIXELS_8);
			if (descriptor != null) {
				decoration.addOverlay(descriptor, quadrant);
			}
		}
	}
	
	private void fireChange(final IStatusProvider provider) {
		Runnable runnable = new Runnable() {
			public void run() {
				// Checked again inside the runnable, since the workbench or display may have shut
				// down by the time an asyncExec call runs it.
				if (!PlatformUI.isWorkbenchRunning() || Display.getCurrent().isDisposed() || Activator.getDefault() == null) {
					return;
				}
				
				for(ILabelProviderListener l:lpl) {
					l.labelProviderChanged(new LabelProviderChangedEvent(getThis(), provider));
				}
			}
		};
		
		if (!PlatformUI.isWorkbenchRunning()) {
			return;
		}
		// Off the UI thread the notice is posted to the default display, if that display is not
		// disposed; on the UI thread it runs at once.
		if (Display.getCurrent() == null) {
			if (Display.getDefault() != null && !Display.getDefault().isDisposed())
			Display.getDefault().asyncExec(runnable);
		} else {
			runnable.run();
		}
		
	}
	
	private StatusDecorator getThis() {
		return this;
	}

	@Override
	public void addListener(ILabelProviderListener listener) {
		this.lpl.add(listener);
	}

	@Override
	public void dispose() {
		// Clears only the label provider listeners; the status listener stays on providers it was
		// added to.
		this.lpl.clear();
	}

	@Override
	public boolean isLabelProperty(Object element, String property) {
		return PROPERTY_STATUS_CHANGED.equals(property);
	}

	@Override
	public void removeListener(ILabelProviderListener listener) {
		this.lpl.remove(listener);
	}
}
