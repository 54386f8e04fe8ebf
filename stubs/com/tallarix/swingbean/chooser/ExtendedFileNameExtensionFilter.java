/*
 * Stand-in for the maker's Swing component library (com.tallarix.swingbean): a file filter by
 * extensions (without dot, any case) that also gives its extensions.
 */
package com.tallarix.swingbean.chooser;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class ExtendedFileNameExtensionFilter extends FileFilter {

	private final String description;
	private final String[] extensions;

	public ExtendedFileNameExtensionFilter(String description, String[] extensions) {
		this.description = description;
		this.extensions = extensions;
	}

	public boolean accept(File f) {
		if (f.isDirectory())
			return true;
		String name = f.getName().toLowerCase();
		for (String ext : extensions) {
			if (name.endsWith("." + ext.toLowerCase()))
				return true;
		}
		return false;
	}

	public String getDescription() {
		return description;
	}

	public String[] getExtensions() {
		return extensions;
	}
}
