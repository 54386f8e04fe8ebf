/*
 * Receives each refresh's outcome: a success flag or an exception.
 */
package com.tallarix.rice.dashboardsuite.tree.xmlbased;

public interface ISelfUpdateListener {

	public void updateComplete(boolean success);
	
	public void updateException(Exception e);
}
