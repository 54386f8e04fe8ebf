package com.tallarix.rice.dashboardsuite.identifiable;

/**
 * This listener interface can be implemented to listen for 
 * changes to an IdentifiableObjectRegistry.
 * 
 */
public interface IIdentifiableObjectRegistryListener {
	
	/**
	 * Called when an object is added to the registry.
	 * 
	 * @param obj The added object.
	 */
	public void identifiableObjectAdded(IIdentifiableObject obj);
	
	/**
	 * Called when an object's identifiers have changed.
	 * 
	 * @param e The event indicating the identifiable item that changed.
	 */
	public void identifiersChanged(IdentifiableObjectEvent e);
	
	/**
	 * Called when an object has been removed from the registry
	 * 
	 * @param e The event indicating the identifiable item that is going to be removed.
	 */
	public void identifiableObjectClosed(IdentifiableObjectEvent e);
	
}
