/*
 * Stand-in for the maker's connection library: facts about the Java runtime and its system.
 */
package com.tallarix.common.connection.util;

public class JavaInfoUtils {

	/**
	 * Tells whether the system caps the number of outgoing TCP connections being opened at once, as
	 * Windows XP (from Service Pack 2) does.
	 */
	public static boolean isLimitedTCPConnections() {
		return "Windows XP".equals(System.getProperty("os.name")); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
