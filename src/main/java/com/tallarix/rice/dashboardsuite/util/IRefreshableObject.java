package com.tallarix.rice.dashboardsuite.util;

/**
 * Objects that can be refreshed.
 *
 */
public interface IRefreshableObject {

	/**
	 * Determine whether the refresh action should be enabled
	 * @return a boolean
	 */
	boolean isRefreshEnabled();
	
    /**
     * Refresh the object.
     */
    public void refresh();
}
