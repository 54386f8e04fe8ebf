package com.tallarix.rice.dashboardsuite;

import org.eclipse.core.runtime.IAdaptable;

/**
 * An object that wraps an adaptable and adapts through it.
 */
public interface IAdaptableWrapper {

	/**
	 * @return the wrapped adaptable
	 */
	public IAdaptable getAdaptable();
}
