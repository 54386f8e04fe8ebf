/*
 * Stand-in for the maker's licence library (com.tallarix.keys): what is known of one feature's
 * license (descriptor, license data or null, last response), for display.
 */
package com.tallarix.keys.core.ui;

import com.tallarix.keys.core.model.LicenseData;
import com.tallarix.keys.core.model.LicenseDescriptor;
import com.tallarix.keys.core.model.RKResponse;

public class RKLicenseDetailsMessage {

	private final LicenseDescriptor descriptor;
	private final LicenseData data;
	private final RKResponse response;
	private boolean compact;

	public RKLicenseDetailsMessage(LicenseDescriptor descriptor, LicenseData data, RKResponse response) {
		this.descriptor = descriptor;
		this.data = data;
		this.response = response;
	}

	public LicenseDescriptor getLicenseDescriptor() {
		return descriptor;
	}

	public LicenseData getLicenseData() {
		return data;
	}

	public RKResponse getResponse() {
		return response;
	}

	public boolean isCompact() {
		return compact;
	}

	/**
	 * A compact message leaves out the long message of the response.
	 */
	public void setCompact(boolean compact) {
		this.compact = compact;
	}
}
