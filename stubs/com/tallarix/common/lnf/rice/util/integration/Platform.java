/*
 * Stand-in for the maker's look-and-feel library (com.tallarix.common.lnf): which SWT platform runs.
 */
package com.tallarix.common.lnf.rice.util.integration;

import org.eclipse.swt.SWT;

public class Platform {

	public static boolean isOSX() {
		return "cocoa".equals(SWT.getPlatform());
	}

	public static boolean isWin32() {
		return "win32".equals(SWT.getPlatform());
	}
}
