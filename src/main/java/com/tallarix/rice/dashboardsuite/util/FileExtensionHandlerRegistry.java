package com.tallarix.rice.dashboardsuite.util;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IRegistryChangeEvent;
import org.eclipse.core.runtime.IRegistryChangeListener;
import org.eclipse.core.runtime.Platform;

public class FileExtensionHandlerRegistry {

	/**
	 * Wrapper class for handlers stored in the registry
	 */
	public static class ExtensionHandlerInfo
	{
		private IConfigurationElement element;
		
		public ExtensionHandlerInfo(IConfigurationElement element)
		{
			this.element = element;
		}

		public String getIconPath() {
			return element.getAttribute("icon");
		}
		
		public String getBundleName() {
			return element.getContributor().getName();
		}
		
		public IFileExtensionHandler getHandler() throws CoreException {
			// Creates a new handler instance on every call; returns null when the class does not
			// implement IFileExtensionHandler.
			Object obj = element.createExecutableExtension("class");
			
			if (obj instanceof IFileExtensionHandler) {
				return (IFileExtensionHandler)obj;
			} else {
				return null;
			}
		}
		
	}

	/**
	 * Built eagerly when the class loads; the constructor reads the platform extension registry,
	 * so the registry must already be available at that point.
	 */
	private static FileExtensionHandlerRegistry defaultRegistry = new FileExtensionHandlerRegistry();
	
	public static FileExtensionHandlerRegistry getDefault() {
		return defaultRegistry;
	}
	private Map<String, IConfigurationElement> factories = new HashMap<String, IConfigurationElement>();
	
	private FileExtensionHandlerRegistry() {
		reloadExtensions();
		// Any registry change, not only one touching this extension point, rebuilds the whole map.
		Platform.getExtensionRegistry().addRegistryChangeListener(new IRegistryChangeListener() {

			@Override
			public void registryChanged(IRegistryChangeEvent event) {
				reloadExtensions();

			}});
	}
	
	private synchronized void reloadExtensions() {
		// The map is rebuilt from scratch, so earlier overrides are replayed in the registry's
		// extension order.
		factories.clear();
		IExtensionPoint ep = Platform.getExtensionRegistry().getExtensionPoint("com.tallarix.rice.dashboardsuite.FileExtensionHandler");
		IExtension[] extensions = ep.getExtensions();
		for (int i = 0; i < extensions.length; i++) {
			IConfigurationElement[] configElements = extensions[i].getConfigurationElements();
			for (int j = 0; j < configElements.length; j++) {
				// The first registration of an extension is kept unless a later
				// registration names it by id in its "overrides" attribute
				String ext = configElements[j].getAttribute("extension");
				if (ext != null && !ext.isEmpty()) {
					IConfigurationElement current = factories.get(ext);
					// Example: A registers "xml" first, B names A's id in "overrides" and replaces
					// it, and C also naming A is then ignored because the current holder is B.
					if (current != null) {
						String overrides = configElements[j].getAttribute("overrides");
						if (overrides == null) {
							continue;
						} else if (overrides.equals(current.getAttribute("id"))) {
							// This extension is allowed to override the current one
							factories.put(ext, configElements[j]);
							continue;
						}
						// An "overrides" value naming any other id leaves the earlier registration
						// in place.
						continue;
					}
				}
				factories.put(ext, configElements[j]);
			}
		}
	}

	/**
	 * Load a handler, registered under the given file
	 * extension
	 * @param extension the file extension
	 * @return a handler, or <code>null</code> if one cannot be loaded
	 */
	public IFileExtensionHandler getListener(String extension) throws CoreException {
		// Each call instantiates a fresh handler, so callers that want one instance must keep it
		// themselves.
		ExtensionHandlerInfo info = getExtensionInfo(extension);
		if (info != null) {
			return info.getHandler();
		}
		return null;
	}
	
	public synchronized ExtensionHandlerInfo getExtensionInfo(String extension) throws CoreException {
		// Lookup is an exact string match, so "XML" and "xml" are different keys.
		IConfigurationElement retElem = factories.get(extension);
		if (retElem != null)
		{
			return new ExtensionHandlerInfo(retElem);
		}
		return null;
	}

	/**
	 * Return an array of configuration elements describing the registry 
	 * @return an array of configuration elements
	 * <p><strong>NOTE:</strong> Callers should not modify the content of 
	 * returned array.
	 */
	public synchronized IConfigurationElement[] getRegisteredHandlerExtensions() {
		if (factories == null) {
			return new IConfigurationElement[0];
		} else {
			return factories.values().toArray(
					new IConfigurationElement[factories.size()]);
		}
	}
	
	/**
	 * Return an array of registered extensions. Callers that need
	 * image descriptors should call {@link #getExtensionInfo(String)}
	 * for each entry in turn
	 * @return an array of strings
	 */
	public synchronized String[] getExtensions() {
		if (factories == null) {
			return new String[0];
		} else {
			return factories.keySet().toArray(new String[factories.size()]);
		}
	}

}
