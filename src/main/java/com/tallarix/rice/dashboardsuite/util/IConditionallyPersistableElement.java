package com.tallarix.rice.dashboardsuite.util;

import org.eclipse.ui.IPersistableElement;

/**
 * A persistable element which can change its persistability.
 */
public interface IConditionallyPersistableElement extends IPersistableElement {
	/**
	 * Check if this element is persistable. If it is not, any routine 
	 * using this element to save perspective state should skip saving the
	 * state.
	 * @return <code>true</code> if this element is persistable
	 */
	boolean isPersistable();
}
