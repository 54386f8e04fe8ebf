/*
 * Maps the id of each element contributed to the ProductTreeDragListener extension point to that
 * element, and instantiates drag listeners from it on request. The map is rebuilt in full at
 * construction and after every extension registry change. Rebuilding and both lookups are
 * synchronized on the single instance, so a lookup never sees a half-built map.
 */
package com.tallarix.rice.dashboardsuite.util;

import com.tallarix.rice.dashboardsuite.dnd.ISelectionSensitiveDragListener;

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

public class ProductTreeDragSourceRegistry {
	/**
	 * Built during class initialization, so the extension registry must be reachable on first use
	 * of the class.
	 */
	private static ProductTreeDragSourceRegistry defaultRegistry = new ProductTreeDragSourceRegistry();
	
	public static ProductTreeDragSourceRegistry getDefault() {
		return defaultRegistry;
	}
	private Map<String, IConfigurationElement> factories = new HashMap<String, IConfigurationElement>();
	
	private ProductTreeDragSourceRegistry() {
		reloadExtensions();
		Platform.getExtensionRegistry().addRegistryChangeListener(new IRegistryChangeListener() {

			@Override
			public void registryChanged(IRegistryChangeEvent event) {
				reloadExtensions();

			}});
	}
	
	private synchronized void reloadExtensions() {
		// Cleared first so contributions that were removed from the registry drop out.
		factories.clear();
		IExtensionPoint ep = Platform.getExtensionRegistry().getExtensionPoint("com.tallarix.rice.dashboardsuite.ProductTreeDragListener");
		IExtension[] extensions = ep.getExtensions();
		for (int i = 0; i < extensions.length; i++) {
			IConfigurationElement[] configElements = extensions[i].getConfigurationElements();
			for (int j = 0; j < configElements.length; j++) {
				// With duplicate ids, the element read last replaces earlier ones.
				factories.put(configElements[j].getAttribute("id"), configElements[j]);
			}
		}
	}

	/**
	 * Load a drag listener, registered under the given ID
	 * @param id the drag listener's ID
	 * @return a drag listener, or <code>null</code> if none is registered
	 */
	public synchronized ISelectionSensitiveDragListener getListener(String id) throws CoreException {
		IConfigurationElement retElem = factories.get(id);
		if (retElem != null)
		{
			// Each call creates a new instance; nothing is cached between calls.
			Object obj = retElem.createExecutableExtension("class");
			
			// An object of the wrong type yields null, the same as an unknown id.
			if (obj instanceof ISelectionSensitiveDragListener) {
				return (ISelectionSensitiveDragListener)obj;
			}
		}
		return null;
	}
	
	/**
	 * Tries to load all known listeners. Any that cannot be instantiated
	 * are skipped.
	 * @return an array of ISelectionSensitiveDragListeners, never null
	 */
	public synchronized ISelectionSensitiveDragListener[] getListeners() {
		Collection<IConfigurationElement> values = factories.values();

		// Sized for every element, then trimmed: with three elements of which one fails, counter
		// ends at 2 and copyOf keeps the first two slots.
		ISelectionSensitiveDragListener[] retListeners = new ISelectionSensitiveDragListener[values.size()];
		Iterator<IConfigurationElement> it = values.iterator();
		int counter = 0;
		while (it.hasNext()) {
			IConfigurationElement configElement = it.next();
			try {
				Object obj = configElement.createExecutableExtension("class");
				
				if (obj instanceof ISelectionSensitiveDragListener) {
					retListeners[counter] = (ISelectionSensitiveDragListener) obj;
					counter++;
				}
			} catch (Exception e) {
				// Skip
			}
		}
		
		return Arrays.copyOf(retListeners, counter);
	}

}
