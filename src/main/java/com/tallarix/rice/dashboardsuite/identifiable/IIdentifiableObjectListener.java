package com.tallarix.rice.dashboardsuite.identifiable;

/**
 * This is a listener interface which can be attached to an object
 * to receive updates on changes to "identifiabliity" of a given
 * IIdentifiable Object.
 * 
 */
public interface IIdentifiableObjectListener {

	/**
	 * Indicates to listeners that the object is being closed.
	 * 
	 * @param e The event for the object being closed.
	 */
	public void objectClosed(IdentifiableObjectEvent e);

	/**
	 * This indicates to listeners that the identifiers of the 
	 * object have changed. 
	 * 
	 * @param e The event carrying the old and new identifiers.
	 */
	public void identifiersChanged(IdentifiableObjectEvent e);

}
