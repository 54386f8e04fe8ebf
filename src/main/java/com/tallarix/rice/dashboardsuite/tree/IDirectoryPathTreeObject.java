package com.tallarix.rice.dashboardsuite.tree;

/**
 * This interface provides for a directory path (root) based on a tree object.
 * 
 * This is different than the IFileTreeObject in that the directory location does not point to a specific file.
 */
public interface IDirectoryPathTreeObject {
	
	/**
	 * Gets this object's associated directory path
	 * 
	 * @return directory path
	 */
	String getDirectoryPath();
}
