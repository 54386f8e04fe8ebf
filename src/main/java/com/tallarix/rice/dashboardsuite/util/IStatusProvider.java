package com.tallarix.rice.dashboardsuite.util;

/**
 * Status codes are plain ints from 0 to 4; getStatus and IStatusListener.statusChanged both carry
 * one of them.
 */
public interface IStatusProvider {
	
	/**
	 * <code>STATUS_GREEN</code> indicates normal operation
	 */
	public static final int STATUS_GREEN = 0;
	/**
	 * <code>STATUS_YELLOW</code> indicates abnormal operation
	 */
	public static final int STATUS_YELLOW = 1;
	/**
	 * <code>STATUS_RED</code> indicates erred operation
	 */
	public static final int STATUS_RED = 2;
	/**
	 * Values 3 and 4 continue the sequence after STATUS_RED, so code that switches on status
	 * should handle them too.
	 */
	public static final int STATUS_GRAY = 3;
	public static final int STATUS_ORANGE = 4;
	
	/**
	 * The IStatusProvider should return the current status via
	 * this method. If this method is called by the consumer, 
	 * care should be taken that it is not called in a loop 
	 * without checking {@link #isStatusSuppressed()}
	 * @return a status flag
	 */
	public int getStatus();

	/**
	 * The message is an optional string that can be displayed in the 
	 * status bar or as a tooltip.
	 * @return a String or <code>null</code>
	 */
	public String getStatusMessage();

	/**
	 * A boolean indicating whether calls to the status interface
	 * should be suppressed or not
	 * @return <code>true</code> if changes to the status should 
	 * not be reported; <code>false</code> otherwise.
	 */
	public boolean isStatusSuppressed();

	/**
	 * This method is called by observers to indicate that a 
	 * listener requires status events. The implementation should
	 * monitor changes to the status and forward them to all implementing
	 * listeners
	 * @param listener an IStatusListener to add to the list
	 */
	public void addStatusListener(IStatusListener listener);

	/**
	 * This method is called by observers to indicate that a 
	 * listener requires no more status events. 
	 * @param listener an IStatusListener to remove
	 */
	public void removeStatusListener(IStatusListener listener);
		
}
