/*
 * Orders tree objects for display. When category grouping is on, objects implementing
 * ICategorizedObject come before all others and sort among themselves by category; ties and every
 * other pair fall back to display name. getDefault hands out one shared instance, so
 * setGroupByCategory changes the order for every caller that uses it.
 */
package com.tallarix.rice.dashboardsuite.tree;

import java.util.Comparator;

public class ConnectableTreeObjectComparator implements Comparator<TreeObject> {

	private static ConnectableTreeObjectComparator singleton;

	public static ConnectableTreeObjectComparator getDefault() {
		if (singleton == null)
			singleton = new ConnectableTreeObjectComparator();

		return singleton;
	}

	private boolean groupByCategory = true;

	public void setGroupByCategory(boolean groupByCategory) {
		this.groupByCategory = groupByCategory;
	}

	public boolean isGroupByCategory() {
		return groupByCategory;
	}

	@Override
	public int compare(TreeObject o1, TreeObject o2) {

		if (isGroupByCategory()) {
			// Categorized objects sort by category first, and before uncategorized ones
			if (o1 instanceof ICategorizedObject && o2 instanceof ICategorizedObject) {
				ICategorizedObject co1 = (ICategorizedObject) o1;
				ICategorizedObject co2 = (ICategorizedObject) o2;
				// Comparison ignores case and treats a null category as empty, so for example
				// "agents" sorts before "Servers", and a null category sorts first.
				int compareVal = repNull(co1.getCategory()).compareToIgnoreCase(repNull(co2.getCategory()));
				if (compareVal != 0) {
					return compareVal;
				}

			} else {
				if (o1 instanceof ICategorizedObject)
					return -1;
				if (o2 instanceof ICategorizedObject)
					return 1;
			}
		}

		// Reached for two uncategorized objects, for categorized ones in the same category, or
		// when grouping is off.
		String displayName1 = o1.getDisplayName();
		String displayName2 = o2.getDisplayName();

		return repNull(displayName1).compareToIgnoreCase(repNull(displayName2));
	}

	/**
	 * Maps null to an empty string so compareToIgnoreCase never receives null and nameless objects
	 * sort first.
	 */
	private String repNull(String value) {
		if (value != null) {
			return value;
		}
		return ""; //$NON-NLS-1$
	}
}
