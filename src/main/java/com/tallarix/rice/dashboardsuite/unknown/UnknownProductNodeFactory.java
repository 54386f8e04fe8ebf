package com.tallarix.rice.dashboardsuite.unknown;

import com.tallarix.common.connection.ConnectionSettings;
import com.tallarix.rice.dashboardsuite.tree.ICSTreeObjectFactory;
import com.tallarix.rice.dashboardsuite.tree.TreeObject;

/**
 * The catch-all factory of the tree object factories: it creates an
 * {@link UnknownProductNode} for settings no other factory claims.
 */
public class UnknownProductNodeFactory implements ICSTreeObjectFactory {

	public UnknownProductNodeFactory() {
	}

	public TreeObject getTreeObject(ConnectionSettings settings) {
		return new UnknownProductNode(settings);
	}
}
