package com.tallarix.rice.dashboardsuite.advanced.tree;

/**
 * A tree node whose name, or a part of it, can be changed by the user.
 */
public interface IRenamableTreeObject {

	/**
	 * @return the part of the name that can be changed, or null if none is set
	 */
	public String getRenamablePortion();

	/**
	 * @param name the new changeable part of the name
	 */
	public void setRenamablePortion(String name);

	/**
	 * @return true if the node may be renamed now
	 */
	public boolean isRenameEnabled();
}
