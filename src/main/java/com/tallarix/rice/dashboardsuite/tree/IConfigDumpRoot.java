package com.tallarix.rice.dashboardsuite.tree;

/**
 * Top of a config dump, supplying the filters and the title for the file save dialog.
 */
public interface IConfigDumpRoot extends IConfigDumpObject {
	
	/**
	 * Returns the file extensions, used filters for file save dialog
	 * 
	 * @return the extensions includes the wildcards, for example "*.xml", "*.*"
	 */
	public String[] getFileExtensions();
	
	/**
	 * Returns the file extensions names, used filters for file save dialog.
	 * 
	 * @return the file extension names
	 */
	public String[] getFileExtensionNames();
	
	/**
	 * Returns the display name, used in title of file dialog
	 * 
	 * @return display name
	 */
	public String getDisplayName();
}
