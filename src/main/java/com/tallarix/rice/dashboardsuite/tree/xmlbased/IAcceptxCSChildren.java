/*
 * Contract for nodes that add, or return an existing, child for given connection settings.
 */
package com.tallarix.rice.dashboardsuite.tree.xmlbased;

import com.tallarix.common.connection.ConnectionSettings;
import com.tallarix.rice.dashboardsuite.tree.TreeObject;

public interface IAcceptxCSChildren {

	public TreeObject addOrGetChild(ConnectionSettings childSettings);
}
