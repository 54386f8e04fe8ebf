package com.tallarix.rice.dashboardsuite.tree;

import com.tallarix.common.connection.ConnectionSettings;

/**
 * Connectable tree object that is removable and also sorts by category under
 * ConnectableTreeObjectComparator.
 */
public interface IConnectableTreeObject extends IRemovableTreeObject, ICategorizedObject {

	/**
	 * Returns whether the object is automatically detected.
	 * 
	 * @return whether the object is automatically added
	 */
	boolean isAutoDetected();

	/**
	 * Gets the connection settings of this connectable object.
	 * 
	 * @return the connection settings.
	 */
	ConnectionSettings getConnectionSettings();
}
