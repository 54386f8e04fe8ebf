/*
 * Stand-in for the maker's Swing component library (com.tallarix.swingbean): a file filter by
 * extensions (without dot, any case) that also gives its extensions; hands on to the JDK's
 * FileNameExtensionFilter.
 */
package com.tallarix.swingbean.chooser;

import java.io.File;

import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

public class ExtendedFileNameExtensionFilter extends FileFilter {

	private final FileNameExtensionFilter filter;

	public ExtendedFileNameExtensionFilter(String description, String[] extensions) {
		filter = new FileNameExtensionFilter(description, extensions);
	}

	public boolean accept(File f) {
		return filter.accept(f);
	}

	public String getDescription() {
		return filter.getDescription();
	}

	public String[] getExtensions() {
		return filter.getExtensions();
	}
}
