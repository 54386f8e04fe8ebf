/*
 * Supplies drag-and-drop Transfer objects for the product tree from a plugin extension point. A
 * single instance, built when the class loads, maps each configuration element's id to the element
 * and rebuilds that map whenever the extension registry changes. A lookup creates the element's
 * class and requires it to be an ITransferFactory. It then wraps the factory's Transfer, together
 * with the element's use attribute, in a TransferWrapper. Rebuilds and lookups share the instance
 * lock.
 */
package com.tallarix.rice.dashboardsuite.util;

import com.tallarix.rice.dashboardsuite.dnd.ITransferFactory;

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
import org.eclipse.swt.dnd.Transfer;

/**
 * A registry for DnD Transfer objects applied to ProductTreeViewer's tree viewers.
 */
public class ProductTreeTransferRegistry {
	/**
	 * Values the getAddType documentation expects in the use attribute; the registry passes that
	 * attribute through without checking it against them.
	 */
	public static final String DND_TRANSFER_DRAG = "Drag";
	public static final String DND_TRANSFER_DROP = "Drop";
	public static final String DND_TRANSFER_BOTH = "Both";

	
	/**
	 * As a non-static inner class, each wrapper can only be made from a registry instance and
	 * keeps a reference to it.
	 */
	public class TransferWrapper {
		private Transfer transfer;
		private String addType;
		
		public TransferWrapper(Transfer transfer, String addType) {
			this.transfer = transfer;
			this.addType = addType;
		}
		
		/**
		 * @return This should be one of the constant strings defined in this class, such as DND_TRANSFER_DRAG.
		 */
		public String getAddType() {
			return addType;
		}
		
		public Transfer getTransfer() {
			return transfer;
		}
	}
	
	
	private static ProductTreeTransferRegistry defaultRegistry = new ProductTreeTransferRegistry();
	
	public static ProductTreeTransferRegistry getDefault() {
		return defaultRegistry;
	}
	
	private Map<String, IConfigurationElement> factories = new HashMap<String, IConfigurationElement>();

	private ProductTreeTransferRegistry() {
		reloadExtensions();
		
		// The listener ignores which extension point changed and always rebuilds the whole map.
		Platform.getExtensionRegistry().addRegistryChangeListener(new IRegistryChangeListener() {
			public void registryChanged(IRegistryChangeEvent event) {
				reloadExtensions();
			}
		});
	}
	
	private synchronized void reloadExtensions() {
		factories.clear();

		IExtensionPoint ep = Platform.getExtensionRegistry().getExtensionPoint(
				"com.tallarix.rice.dashboardsuite.ProductTreeDnDTransfer");
		
		IExtension[] extensions = ep.getExtensions();
		for (int i = 0; i < extensions.length; i++) {
			IConfigurationElement[] configElements = extensions[i].getConfigurationElements();
			for (int j = 0; j < configElements.length; j++)
				factories.put(configElements[j].getAttribute("id"), configElements[j]);
		}
	}
	
	/**
	 * Null when the id is unknown or the created class is not an ITransferFactory; creation
	 * failures throw a CoreException to the caller.
	 */
	public synchronized TransferWrapper getTransfer(String id) throws CoreException {
		IConfigurationElement retElem = factories.get(id);

		if (retElem != null) {
			Object obj = retElem.createExecutableExtension("class");
			
			if (obj instanceof ITransferFactory)
				return new TransferWrapper(
						((ITransferFactory)obj).getTransfer(),
						retElem.getAttribute("use"));
		}
		
		return null;
	}
	
	public synchronized TransferWrapper[] getTransfers() {
		Collection<IConfigurationElement> values = factories.values();
		TransferWrapper[] retTransfers = new TransferWrapper[values.size()];
		
		Iterator<IConfigurationElement> it = values.iterator();
		int counter = 0;
		while (it.hasNext()) {
			IConfigurationElement configElement = it.next();
			try {
				Object obj = configElement.createExecutableExtension("class");
				
				if (obj instanceof ITransferFactory)
					retTransfers[counter++] = new TransferWrapper(
							((ITransferFactory)obj).getTransfer(),
							configElement.getAttribute("use"));
			} catch (Exception e) {
				
			}
		}
		
		// Elements that fail to create or are not factories leave no entry, so the copy trims the
		// array to counter, the number of slots actually filled.
		return Arrays.copyOf(retTransfers, counter);
	}
}
