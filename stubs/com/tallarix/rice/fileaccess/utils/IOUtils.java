/*
 * Stand-in for the maker's file access library: opens files of the per-user plugin area and of
 * file stores, creating parent folders on write; a missing file reads as null.
 */
package com.tallarix.rice.fileaccess.utils;

import com.tallarix.rice.fileaccess.stores.FileStoreLocatorFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.Bundle;

public class IOUtils {

	public static IFileStore getUserPluginFileStore(String path, Plugin plugin) {
		return FileStoreLocatorFactory.getLocator().getUserPluginStateLocation(plugin).getFileStore(new Path(path));
	}

	public static IFileStore getUserPluginFileStore(String path, Bundle bundle) {
		return FileStoreLocatorFactory.getLocator().getUserBundleStateLocation(bundle).getFileStore(new Path(path));
	}

	public static InputStream openInputStreamSafeUserPlugin(String path, Plugin plugin) throws IOException {
		return openInputStreamSafe(getUserPluginFileStore(path, plugin));
	}

	public static OutputStream openOutputStreamSafeUserPlugin(String path, Plugin plugin) throws IOException {
		return openOutputStreamSafe(getUserPluginFileStore(path, plugin));
	}

	/**
	 * Returns null when the store does not exist.
	 */
	public static InputStream openInputStreamSafe(IFileStore store) throws IOException {
		try {
			if (!store.fetchInfo().exists()) {
				return null;
			}
			return store.openInputStream(EFS.NONE, null);
		} catch (CoreException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	public static OutputStream openOutputStreamSafe(IFileStore store) throws IOException {
		try {
			store.getParent().mkdir(EFS.NONE, null);
			return store.openOutputStream(EFS.NONE, null);
		} catch (CoreException e) {
			throw new IOException(e.getMessage(), e);
		}
	}
}
