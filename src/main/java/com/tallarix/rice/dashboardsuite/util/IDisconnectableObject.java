package com.tallarix.rice.dashboardsuite.util;

/**
 * Connection changes are announced to property change listeners under PROP_CONNECTION_STATE.
 */
public interface IDisconnectableObject extends IPropertyProvider {
	/**
	 * Property string for sending property change events
	 */
	public static final String PROP_CONNECTION_STATE = "connectionState";
	/**
	 * Query to determine if this object is connected
	 * @return a boolean indicating active connection
	 */
	public boolean isConnected();
	
	/**
	 * Determine whether the disconnect action should be enabled.
	 * @return a boolean
	 */
	public boolean isDisconnectEnabled() ;
	/**
	 * Connect the object.
	 */
	public void connect();
	
	/**
	 * Disconnect the object.
	 */
	public void disconnect();
}
