/*
 * Stand-in for the maker's licence library (com.tallarix.keys): the answer of a licence check.
 * Type 1 is granted, 2 granted with a warning, 4 refused. The stand-in server only refuses.
 */
package com.tallarix.keys.core.model;

import com.tallarix.keys.core.RKConsts;

public class RKResponse {

	private final boolean granted;
	private final int responseType;
	private final String combinedMessage;
	private final String longMessage;

	private RKResponse(boolean granted, int responseType, String combinedMessage, String longMessage) {
		this.granted = granted;
		this.responseType = responseType;
		this.combinedMessage = combinedMessage;
		this.longMessage = longMessage;
	}

	/**
	 * The refusal given when no license data exists.
	 */
	public static RKResponse getDefaultNoLicense() {
		return new RKResponse(false, 4, RKConsts.getMessage("license.none"), RKConsts.getMessage("license.none.long"));
	}

	public boolean booleanValue() {
		return granted;
	}

	public int getResponseType() {
		return responseType;
	}

	public String getCombinedMessage() {
		return combinedMessage;
	}

	public String getLongMessage() {
		return longMessage;
	}
}
