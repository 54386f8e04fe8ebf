package com.tallarix.rice.dashboardsuite.tree;

/**
 * An interface to allow removal of tree objects.
 */
public interface IRemovableTreeObject {
	/**
	 * A propertyChange identifier that user removal of this object has been
	 * enabled or disabled.
	 */
	public static final String PROP_USER_REMOVE_DISABLED = "UserRemoveDisabled";

	/**
	 * A propertyChange identifier that the top level flag has changed.
	 */
	public static final String PROP_TOP_LEVEL_FLAG = "TopLevelObject";

	/**
	 * Closes this object and removes it from any containing tree.
	 * 
	 */
	public void close();

	/**
	 * Returns true if this object can currently be removed.
	 * 
	 * @return a boolean member variable.
	 */
	public boolean isRemoveEnabled();

}
