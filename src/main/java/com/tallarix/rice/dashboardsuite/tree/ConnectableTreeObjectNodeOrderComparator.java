/*
 * Orders tree objects by their Integer "nodeOrder" client property. When either object lacks that
 * property, it falls back to the shared ConnectableTreeObjectComparator, whose category grouping
 * setting then applies.
 */
package com.tallarix.rice.dashboardsuite.tree;

import java.util.Comparator;

public class ConnectableTreeObjectNodeOrderComparator implements Comparator<TreeObject> {
	private static ConnectableTreeObjectNodeOrderComparator singleton;

	public static ConnectableTreeObjectNodeOrderComparator getDefault() {
		if (singleton == null)
			singleton = new ConnectableTreeObjectNodeOrderComparator();

		return singleton;
	}

	@Override
	public int compare(TreeObject o1, TreeObject o2) {

		Object o1no = o1.getClientProperty("nodeOrder"); //$NON-NLS-1$
		Object o2no = o2.getClientProperty("nodeOrder"); //$NON-NLS-1$

		// Both values are cast to Integer, so the property must hold Integers; if only one object
		// has a value, both go to the fallback.
		if (o1no != null && o2no != null)
			return ((Integer) o1no).compareTo((Integer) o2no);
		else {
			// Sorting of ConnectableTreeObjects by category
			return ConnectableTreeObjectComparator.getDefault().compare(o1, o2);
		}
	}
}
