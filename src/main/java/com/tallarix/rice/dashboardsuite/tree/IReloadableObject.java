package com.tallarix.rice.dashboardsuite.tree;

/**
 * Failure to reload is reported by ReloadException, not by a return value.
 */
public interface IReloadableObject {

	/**
	 * Reloads the object.
	 * @throws ReloadException if the object could not be reloaded
	 */
	public void reload() throws ReloadException;
}
