/*
 * Stand-in for the maker's file access library: locates a plugin's per-user state area as a file
 * store (the plugin's state location under the instance location; ~/.dashboardsuite when the
 * platform is not running).
 */
package com.tallarix.rice.fileaccess.stores;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.Bundle;

public class FileStoreLocatorFactory {

	private static final FileStoreLocatorFactory locator = new FileStoreLocatorFactory();

	public static FileStoreLocatorFactory getLocator() {
		return locator;
	}

	public IFileStore getUserPluginStateLocation(Plugin plugin) {
		return getUserBundleStateLocation(plugin == null ? null : plugin.getBundle());
	}

	public IFileStore getUserBundleStateLocation(Bundle bundle) {
		IPath path = (bundle != null && Platform.isRunning()) ? Platform.getStateLocation(bundle)
				: new Path(System.getProperty("user.home")).append(".dashboardsuite");
		return EFS.getLocalFileSystem().getStore(path);
	}
}
