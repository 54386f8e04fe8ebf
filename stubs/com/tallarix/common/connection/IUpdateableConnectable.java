/*
 * Stand-in for the maker's connection library: a connectable object that can take new settings.
 */
package com.tallarix.common.connection;

public interface IUpdateableConnectable {

	/**
	 * Gives the object newer settings of its device.
	 * 
	 * @return true if the object took the settings, false if they do not fit it (the caller then
	 *         creates a new object).
	 */
	public boolean updateConnectionSettings(ConnectionSettings settings);
}
