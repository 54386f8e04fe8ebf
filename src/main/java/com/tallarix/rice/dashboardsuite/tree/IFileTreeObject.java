package com.tallarix.rice.dashboardsuite.tree;

import java.io.File;

/**
 * This interface provides a file based on a tree object.  The file may not exist.
 */
public interface IFileTreeObject {
	
	/**
	 * Gets this object's associated file
	 * 
	 * @return File
	 */
	File getFile();

}
