package com.tallarix.rice.dashboardsuite.tree;

import com.tallarix.rice.dashboardsuite.util.IImageDescriptorProvider;
import com.tallarix.rice.dashboardsuite.util.IStatusProvider;

/**
 * Wraps another TreeObject and adds a tri-state check box. The display name, image, status and
 * tooltip come from the wrapped object.
 */
public abstract class GenericWrapper extends TreeParent {
	
	public static final String CHECK_STATE = "CheckState"; //$NON-NLS-1$

	/** Checked state */
	public static final int STATE_CHECKED = 1;
	/** Partially checked state */
	public static final int STATE_PARTIAL = 2;
	/** Unchecked state */
	public static final int STATE_UNCHECKED = 3;

	private TreeObject obj;

	public GenericWrapper(TreeObject obj) {
		this.obj = obj;
	}

	/**
	 * Leaves the wrapped object null, so call setWrappedObject before getDisplayName, hashCode or
	 * a delegated getAdapter.
	 */
	public GenericWrapper() {
	}

	protected void setWrappedObject(TreeObject obj) {
		this.obj = obj;
	}

	@Override
	public String getDisplayName() {
		return obj.getDisplayName();
	}

	/**
	 * Gets the state of a hierarchy of checkboxes: if all are checked, or all are
	 * unchecked, then checked / unchecked is returned.  If some are checked and some not, a partial is returned.
	 * @return state which is one of STATE_CHECKED, STATE_UNCHECKED or STATE_PARTIAL
	 */
	public abstract int getCheckedState();
	
	/**
	 * Sets the checked state of the object
	 * @param checkedState one of STATE_CHECKED or STATE_UNCHECKED
	 */
	public abstract void setCheckedState(int checkedState);
	
	/**
	 * Returns true if the check box used is enabled for changing state.
	 * @return flag
	 */
	public abstract boolean isCheckEnabled();
	
	/**
	 * Gets the number of unchecked checkboxes that can be checked.
	 * 
	 * @return number of unchecked checkboxes
	 */
	public abstract int getUncheckedCheckableCount();

	public TreeObject getWrapped() {
		return obj;
	}
	
	@Override
	public Object getAdapter(Class adapter) {
		if (IImageDescriptorProvider.class.equals(adapter) || IStatusProvider.class.equals(adapter) || IToolTipProvider.class.equals(adapter)) {
			return obj.getAdapter(adapter);
		} else {
			return super.getAdapter(adapter);
		}
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		// Matching by class name means only wrappers of the same concrete class can be equal, and
		// then only when their wrapped objects are equal.
		if (!obj.getClass().getName().equals(this.getClass().getName())) {
			return false;
		}

		GenericWrapper wrapperObj = (GenericWrapper) obj;
		return getWrapped().equals(wrapperObj.getWrapped());
	}

	@Override
	public int hashCode() {
		// The +1 keeps this hash different from the wrapped object's own hash, while staying
		// consistent with equals.
		return this.obj.hashCode() + 1;
	}
}
