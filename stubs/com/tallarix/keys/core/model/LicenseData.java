/*
 * Stand-in for the maker's licence library (com.tallarix.keys): an installed license. The stand-in
 * server holds none, so no instance is ever made.
 */
package com.tallarix.keys.core.model;

public class LicenseData {

	private int usedCount;

	private LicenseData() {
	}

	/**
	 * How many checkouts this license has counted.
	 */
	public int getUsedCount() {
		return usedCount;
	}
}
