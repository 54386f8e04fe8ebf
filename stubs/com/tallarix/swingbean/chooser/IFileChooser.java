/*
 * Stand-in for the maker's Swing component library (com.tallarix.swingbean): a file chooser that
 * also asks for extra options (IFileChooserParameter) and gives their chosen values.
 */
package com.tallarix.swingbean.chooser;

import java.awt.Component;
import java.io.File;
import java.util.Map;

import javax.swing.filechooser.FileFilter;

public interface IFileChooser {

	void setAcceptAllFileFilterUsed(boolean used);

	void setDialogTitle(String title);

	void setSelectedFile(File file);

	void addChoosableFileFilter(FileFilter filter);

	/**
	 * @param confirmOverwrite ask before choosing a file that exists
	 * @return a JFileChooser option (APPROVE_OPTION, CANCEL_OPTION, ERROR_OPTION)
	 */
	int showSaveDialog(Component parent, boolean confirmOverwrite);

	File getSelectedFile();

	/**
	 * The selected file, with the first extension of the chosen filter added when its name has
	 * none of the filter's extensions.
	 */
	File getSelectedFileWithExtension();

	/**
	 * The options' values by id, filled when the dialog is approved; callers may add entries.
	 */
	Map<String, Object> getParameterSettings();

	IFileChooserParameter[] getParameterDescriptors();
}
