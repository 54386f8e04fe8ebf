/*
 * Stand-in for the maker's licence library (com.tallarix.keys): feature id helpers.
 */
package com.tallarix.keys.core.util;

public class RKUtils {

	/**
	 * One number for company, product and feature: the company in the high 32 bits, the product
	 * and the feature in 16 bits each below it.
	 */
	public static long combineFullFeatureID(int companyID, int productID, int featureID) {
		return ((long) companyID << 32) | ((long) (productID & 0xFFFF) << 16) | (featureID & 0xFFFF);
	}

	/**
	 * The ids zero-padded to three digits each, e.g. 1, 2, 1 gives "001002001".
	 */
	public static String padString(int companyID, int productID, int featureID) {
		return String.format("%03d%03d%03d", companyID, productID, featureID);
	}
}
