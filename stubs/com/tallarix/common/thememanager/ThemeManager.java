/*
 * Stand-in for the maker's theme manager: knows the installed themes (only "default" here) and
 * the active one.
 */
package com.tallarix.common.thememanager;

import com.tallarix.common.thememanager.rcp.Theme;

public class ThemeManager {

	private static final Theme DEFAULT_THEME = new Theme("default");
	private static final ThemeManager instance = new ThemeManager();
	private Theme activeTheme = DEFAULT_THEME;

	public static ThemeManager getInstance() {
		return instance;
	}

	public static Theme getInstalledTheme(String name) {
		if (!DEFAULT_THEME.getName().equals(name)) {
			throw new IllegalArgumentException("Theme not installed: " + name);
		}
		return DEFAULT_THEME;
	}

	public Theme getActiveTheme() {
		return activeTheme;
	}

	public void setActiveTheme(Theme theme) {
		activeTheme = theme;
	}
}
