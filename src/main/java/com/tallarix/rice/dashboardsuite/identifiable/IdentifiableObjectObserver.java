package com.tallarix.rice.dashboardsuite.identifiable;

/**
 * Interface for observing updates on an IdentifiableObject
 */
public interface IdentifiableObjectObserver {
	
	/**
	 * Function that is called whenever a change to an identifiable object lifecycle occurs.
	 * 
	 * @param identifier The primary identifier that this observer is subscribed to.
	 * @param object The object reference (can be null)
	 */
	public void identifiableObjectUpdated(String identifier, IIdentifiableObject object);
}
