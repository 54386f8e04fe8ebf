/*
 * Stand-in for the maker's licence library (com.tallarix.keys): the description of a licensed
 * feature (company, product, feature, descriptor version). A descriptor grants nothing.
 */
package com.tallarix.keys.core.model;

import com.tallarix.keys.core.util.RKUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class LicenseDescriptor {

	private final int companyID;
	private final int productID;
	private final int featureID;
	private final double descriptorVersion;
	private final String message;

	public LicenseDescriptor(int companyID, int productID, int featureID) {
		this(companyID, productID, featureID, null);
	}

	/**
	 * @param message why no stored descriptor could be loaded, or null
	 */
	public LicenseDescriptor(int companyID, int productID, int featureID, String message) {
		this.companyID = companyID;
		this.productID = productID;
		this.featureID = featureID;
		this.descriptorVersion = 0;
		this.message = message;
	}

	/**
	 * Reads a descriptor file in properties format: company, product, feature and version.
	 */
	public LicenseDescriptor(InputStream is) throws IOException {
		Properties props = new Properties();
		props.load(is);
		companyID = Integer.parseInt(props.getProperty("company"));
		productID = Integer.parseInt(props.getProperty("product"));
		featureID = Integer.parseInt(props.getProperty("feature"));
		descriptorVersion = Double.parseDouble(props.getProperty("version", "0"));
		message = null;
	}

	public long getFullFeatureID() {
		return RKUtils.combineFullFeatureID(companyID, productID, featureID);
	}

	public double getDescriptorVersion() {
		return descriptorVersion;
	}

	public String toString() {
		return "Feature " + companyID + "." + productID + "." + featureID + (message == null ? "" : " (" + message + ")");
	}
}
