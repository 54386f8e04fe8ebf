/*
 * Builds drop listeners for the product tree from a plugin extension point. One shared instance,
 * created when the class loads, maps each configuration element's id attribute to the element. The
 * constructor fills that map and registers a registry listener that rebuilds it on every registry
 * change. getListener and getListeners create a new object from an element's class attribute.
 * Every map access is synchronized on the instance, so a lookup never sees the map halfway through
 * a rebuild.
 */
package com.tallarix.rice.dashboardsuite.util;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IRegistryChangeEvent;
import org.eclipse.core.runtime.IRegistryChangeListener;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.dnd.DropTargetListener;

/**
 * A registry for DropTargetListeners applied to ProductTreeViewer's tree viewers.
 */
public class ProductTreeDropTargetRegistry {
	private static ProductTreeDropTargetRegistry defaultRegistry = new ProductTreeDropTargetRegistry();
	
	public static ProductTreeDropTargetRegistry getDefault() {
		return defaultRegistry;
	}
	
	/**
	 * Keyed by the id attribute; when two elements share an id, the one read later replaces the
	 * earlier.
	 */
	private Map<String, IConfigurationElement> factories = new HashMap<String, IConfigurationElement>();

	private ProductTreeDropTargetRegistry() {
		reloadExtensions();
		
		Platform.getExtensionRegistry().addRegistryChangeListener(new IRegistryChangeListener() {
			public void registryChanged(IRegistryChangeEvent event) {
				reloadExtensions();
			}
		});
	}
	
	private synchronized void reloadExtensions() {
		factories.clear();

		IExtensionPoint ep = Platform.getExtensionRegistry().getExtensionPoint(
				"com.tallarix.rice.dashboardsuite.ProductTreeDropListener");
		
		IExtension[] extensions = ep.getExtensions();
		for (int i = 0; i < extensions.length; i++) {
			IConfigurationElement[] configElements = extensions[i].getConfigurationElements();
			for (int j = 0; j < configElements.length; j++)
				factories.put(configElements[j].getAttribute("id"), configElements[j]);
		}
	}
	
	/**
	 * Returns null when the id is not registered or the created object is not a
	 * DropTargetListener; a CoreException from creating the class reaches the caller.
	 */
	public synchronized DropTargetListener getListener(String id) throws CoreException {
		IConfigurationElement retElem = factories.get(id);

		if (retElem != null) {
			Object obj = retElem.createExecutableExtension("class");
			
			if (obj instanceof DropTargetListener)
				return (DropTargetListener)obj;
		}
		
		return null;
	}
	
	public synchronized DropTargetListener[] getListeners() {
		Collection<IConfigurationElement> values = factories.values();
		DropTargetListener[] retListeners = new DropTargetListener[values.size()];
		
		Iterator<IConfigurationElement> it = values.iterator();
		int counter = 0;
		while (it.hasNext()) {
			IConfigurationElement configElement = it.next();
			try {
				Object obj = configElement.createExecutableExtension("class");
				
				if (obj instanceof DropTargetListener)
					retListeners[counter++] = (DropTargetListener)obj;
			} catch (Exception e) {
				
			}
		}
		
		// The array was sized for every element, but counter counts only the listeners actually
		// created; with three elements of which one fails, counter is 2 and the copy drops the
		// empty slot.
		return Arrays.copyOf(retListeners, counter);
	}
}
