/*
 * A wrapper node whose checkbox state is derived from its GenericWrapper children and is not
 * stored. Reading the state aggregates the children recursively, while setting it pushes checked
 * or unchecked down to each wrapper child. The count methods add up leaf wrappers through any
 * nested hierarchy nodes, and children that are not GenericWrapper instances are ignored.
 */
package com.tallarix.rice.dashboardsuite.tree;

public class GenericWrapperHierarchyNode extends GenericWrapper {

	public GenericWrapperHierarchyNode(TreeObject representative) {
		super(representative);
	}
	
	public GenericWrapperHierarchyNode() {
	}

	@Override
	public int getCheckedState() {
		boolean someChecked = false;
		boolean someUnchecked = false;

		if (hasChildren()) {
			for (TreeObject obj : getChildren()) {
				if (obj instanceof GenericWrapper) {
					GenericWrapper wrapper = (GenericWrapper) obj;
					// A single partial child makes the whole node partial at once. Otherwise two
					// checked children give CHECKED, while one checked and one unchecked child
					// give PARTIAL.
					switch (wrapper.getCheckedState()) {
					case STATE_CHECKED:
						someChecked = true;
						break;

					case STATE_PARTIAL:
						return STATE_PARTIAL;

					case STATE_UNCHECKED:
						someUnchecked = true;
						break;
					}
				}
			}
		}
		if (someChecked && !someUnchecked)
			return STATE_CHECKED;
		else if (someChecked && someUnchecked)
			return STATE_PARTIAL;
		// Also the result for a node with no children or no wrapper children.
		return STATE_UNCHECKED;
	}

	public int getCheckableCount() {
		int checked = 0;

		if (hasChildren()) {
			for (TreeObject obj : getChildren()) {
				// Nested hierarchy nodes are recursed into and not counted themselves. For
				// example, leaves that are enabled and disabled plus a subnode with two enabled
				// leaves give 3.
				if (obj instanceof GenericWrapperHierarchyNode) {
					GenericWrapperHierarchyNode gwhn = (GenericWrapperHierarchyNode) obj;
					checked += gwhn.getCheckableCount();
				} else if (obj instanceof GenericWrapper) {
					GenericWrapper wrapper = (GenericWrapper) obj;
					if (wrapper.isCheckEnabled()) {
						checked++;
					}
				}
			}
		}
		return checked;
	}
	
	public int getCheckedCount() {
		int checked = 0;

		if (hasChildren()) {
			for (TreeObject obj : getChildren()) {
				if (obj instanceof GenericWrapperHierarchyNode) {
					GenericWrapperHierarchyNode gwhn = (GenericWrapperHierarchyNode) obj;
					checked += gwhn.getCheckedCount();
				} else if (obj instanceof GenericWrapper) {
					GenericWrapper wrapper = (GenericWrapper) obj;
					// Only leaves whose state is exactly CHECKED are counted; enabled or disabled
					// does not matter here.
					if (wrapper.getCheckedState() == GenericWrapper.STATE_CHECKED) {
						checked++;
					}
				}
			}
		}
		return checked;
	}

	@Override
	public int getUncheckedCheckableCount() {
		int unchecked = 0;

		if (hasChildren()) {
			for (TreeObject obj : getChildren()) {
				if (obj instanceof GenericWrapper) {
					GenericWrapper wrapper = (GenericWrapper) obj;
					// Delegates to each wrapper child, hierarchy node or leaf alike, so the leaf
					// subclasses decide their own counts.
					unchecked += wrapper.getUncheckedCheckableCount();
				}
			}
		}
		return unchecked;
	}

	@Override
	public boolean isCheckEnabled() {
		// Enabled as soon as one wrapper child is enabled; nodes without enabled wrapper children
		// report false.
		if (hasChildren()) {
			for (TreeObject obj : getChildren()) {
				if (obj instanceof GenericWrapper) {
					GenericWrapper wrapper = (GenericWrapper) obj;
					if (wrapper.isCheckEnabled()) {
						return true;
					}
				}
			}
			return false;
		}

		return false;
	}
	
	@Override
	public void setCheckedState(int checkedState) {
		// PARTIAL cannot be pushed down; it only arises from mixed child states.
		if (checkedState == STATE_PARTIAL)
			return;
		
		if (hasChildren()) {
			for (TreeObject obj : getChildren()) {
				if (obj instanceof GenericWrapper) {
					GenericWrapper wrapper = (GenericWrapper) obj;
					wrapper.setCheckedState(checkedState);
				}
			}
		}
	}
}
