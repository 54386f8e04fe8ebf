package com.tallarix.rice.dashboardsuite.util;

/**
 * The newStatus argument carries one of the IStatusProvider STATUS_ constants.
 */
public interface IStatusListener {
	/**
	 * Sent when the status of the object that this listener is
	 * listening to changes.
	 * @param source the object that sent the status, never <code>null</code>
	 * @param newStatus the new status
	 * @param statusMessage a message appropriate for the given status,
	 * or <code>null</code>
	 */
	void statusChanged(IStatusProvider source, int newStatus, String statusMessage);
}
