/*
 * Stand-in for the maker's file access library: named state files of a type, kept as
 * "<name>.xml" in the folder "states/<type>" of the per-user state area.
 */
package com.tallarix.rice.fileaccess.utils;

import com.tallarix.rice.fileaccess.stores.FileStoreLocatorFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.CoreException;
import org.osgi.framework.FrameworkUtil;

public class StateFileUtils {

	private static final String EXTENSION = ".xml";

	private static IFileStore getStateFolder(String type) {
		return FileStoreLocatorFactory.getLocator().getUserBundleStateLocation(FrameworkUtil.getBundle(StateFileUtils.class))
				.getChild("states").getChild(type);
	}

	public static IFileStore getStateFile(String name, String type) {
		return getStateFolder(type).getChild(name + EXTENSION);
	}

	public static String getStateName(IFileStore store) {
		String name = store.getName();
		return name.endsWith(EXTENSION) ? name.substring(0, name.length() - EXTENSION.length()) : name;
	}

	/**
	 * Returns the first state file of the type that does not exist yet: "name", "name 2", "name 3"...
	 */
	public static IFileStore getNextStateFile(String name, String type) {
		IFileStore store = getStateFile(name, type);
		for (int i = 2; store.fetchInfo().exists(); i++) {
			store = getStateFile(name + " " + i, type);
		}
		return store;
	}

	/**
	 * Returns the sorted names of the existing state files of the type, with or without their extension.
	 */
	public static String[] getStateFileNames(String type, boolean withExtension) {
		List<String> names = new ArrayList<String>();
		try {
			for (IFileStore store : getStateFolder(type).childStores(EFS.NONE, null)) {
				if (store.getName().endsWith(EXTENSION)) {
					names.add(withExtension ? store.getName() : getStateName(store));
				}
			}
		} catch (CoreException e) {
			// no folder yet: no state files
		}
		Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
		return names.toArray(new String[names.size()]);
	}

	/**
	 * A valid name is not empty, has no surrounding spaces and no character that a file name cannot hold.
	 */
	public static boolean isValidStateFileName(String name, String type) {
		return name.length() > 0 && name.equals(name.trim()) && !name.matches(".*[\\\\/:*?\"<>|\\p{Cntrl}].*");
	}

	public static boolean stateFileExists(String name, String type) {
		return getStateFile(name, type).fetchInfo().exists();
	}
}
