package com.tallarix.rice.dashboardsuite.util;

/**
 * Objects that implement this interface should accept data based on the given
 * argument array
 */
public interface IDataAcceptor {
	/**
	 * Sets an implementation-specific data array
	 * @param data an implementation-specific data array
	 */
	public void setData(Object[] data);
}
