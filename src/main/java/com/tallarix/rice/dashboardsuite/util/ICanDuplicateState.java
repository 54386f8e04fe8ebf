package com.tallarix.rice.dashboardsuite.util;

import org.eclipse.ui.IViewPart;

/**
 * Interface for parts that support duplication of state.
 */
public interface ICanDuplicateState extends IViewPart {
	/**
	 * Called on the source of duplication
	 * @return source-specific data
	 */
	Object getStateData();
	
	/**
	 * Applies previously saved state to the part
	 * @param o data supplied by {@link #getStateData()}
	 */
    public void setStateData(Object o);
    
    /**
     * Get the custom secondary ID of this part
     * @return the secondary ID
     */
    public String getCustomSecondaryID();
}
