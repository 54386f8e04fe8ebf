/*
 * Stand-in for the maker's theme manager: a named theme. No theme images are installed here, so an
 * image lookup gives the default image it is handed.
 */
package com.tallarix.common.thememanager.rcp;

import org.eclipse.swt.graphics.Image;

public class Theme {

	private final String name;

	public Theme(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Image getImageSWT(String key, Image defaultImage, boolean shared) {
		return defaultImage;
	}
}
