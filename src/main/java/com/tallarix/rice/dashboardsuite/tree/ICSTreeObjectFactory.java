package com.tallarix.rice.dashboardsuite.tree;

import com.tallarix.common.connection.ConnectionSettings;

/**
 * Chosen per ConnectionSettings from the factories registry. A null result means no object is
 * created.
 */
public interface ICSTreeObjectFactory {

	/**
	 * Creates a connectable object
	 * 
	 * @param settings the settings to use for configuring the object.
	 * @return null if the object could not be created based on the settings status, the object otherwise
	 */
	public TreeObject getTreeObject(ConnectionSettings settings);
}
