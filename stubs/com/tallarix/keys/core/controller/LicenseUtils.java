/*
 * Stand-in for the maker's licence library (com.tallarix.keys): the client of the licence server.
 * The stand-in server holds no license data, so every validation and checkout is refused; only
 * descriptors can be installed, and they grant nothing.
 */
package com.tallarix.keys.core.controller;

import com.tallarix.keys.core.RKException;
import com.tallarix.keys.core.model.LicenseData;
import com.tallarix.keys.core.model.LicenseDescriptor;
import com.tallarix.keys.core.model.RKResponse;
import com.tallarix.keys.core.util.RKUtils;

import java.util.HashMap;
import java.util.Map;

public class LicenseUtils {

	private final LicenseDataManager dataManager = new LicenseDataManager();
	private final LicenseDescriptorManager descriptorManager = new LicenseDescriptorManager();

	public LicenseDataManager getLicenseDataManager() {
		return dataManager;
	}

	public LicenseDescriptorManager getLicenseDescriptorManager() {
		return descriptorManager;
	}

	/**
	 * The licenses held by the server: none.
	 */
	public static class LicenseDataManager {

		public LicenseData getLicenseData(int companyID, int productID, int featureID) {
			return null;
		}

		public LicenseData getLicenseData(LicenseDescriptor descriptor) {
			return null;
		}

		public RKResponse validate(LicenseData data, boolean quiet) {
			return RKResponse.getDefaultNoLicense();
		}

		public RKResponse checkout(LicenseData data, boolean quiet) {
			return RKResponse.getDefaultNoLicense();
		}
	}

	/**
	 * The feature descriptors installed in this session, by full feature id.
	 */
	public static class LicenseDescriptorManager {

		private final Map<Long, LicenseDescriptor> descriptors = new HashMap<Long, LicenseDescriptor>();

		/**
		 * @return the installed descriptor, or null when none is installed
		 */
		public synchronized LicenseDescriptor getDescriptor(int companyID, int productID, int featureID) throws RKException {
			return descriptors.get(RKUtils.combineFullFeatureID(companyID, productID, featureID));
		}

		public synchronized void installDescriptor(LicenseDescriptor descriptor) {
			descriptors.put(descriptor.getFullFeatureID(), descriptor);
		}
	}
}
