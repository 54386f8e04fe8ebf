package com.tallarix.rice.dashboardsuite.util;

/**
 * Objects that implement this interface can supply
 * a display name.
 *
 */
public interface IDisplayNameProvider {

	/**
	 * Get the name to be displayed for this object
	 * @return a String
	 */
	public String getDisplayName();
}
