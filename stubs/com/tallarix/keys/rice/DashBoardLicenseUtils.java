/*
 * Stand-in for the maker's licence library (com.tallarix.keys): the program's shared client of the
 * stand-in licence server, which always refuses.
 */
package com.tallarix.keys.rice;

import com.tallarix.keys.core.controller.LicenseUtils;

public class DashBoardLicenseUtils {

	private static LicenseUtils instance;

	public static synchronized LicenseUtils getDefault() {
		if (instance == null) {
			instance = new LicenseUtils();
		}
		return instance;
	}
}
