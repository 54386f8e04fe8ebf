package com.tallarix.rice.dashboardsuite.identifiable;

/**
 * Represents an object that can be identified in 
 * different ways.  This is a strategy pattern to be used
 * with an IdentifiableObjectRegistry.
 * 
 */
public interface IIdentifiableObject {

	/**
	 * The primary identifier, most likely, for handling
	 * internal references to the object.  
	 * 
	 * @return The primary identifier used internally for
	 * 			accessing the object.
	 */
	public String getPrimaryIdentifier();
	
	/**
	 * An extended set of secondary identifiers that can be used 
	 * to access the object.
	 * 
	 * @return An array of secondary identifiers that can be used 
	 * 			to access the object.
	 */
	public String[] getSecondaryIdentifiers();
	
	/**
	 * Get the object itself.  
	 * 
	 * @return The object itself.
	 */
	public Object getObject();
	
	/**
	 * Add a listener for changes to the IdentifiableObject.
	 * 
	 * @param listener The listener to add
	 */
	public void addIdentifiableObjectListener(IIdentifiableObjectListener listener);
	
	/**
	 * Remove an listener for changes to the IdentifiableObject.
	 * 
	 * @param listener The listener to remove
	 */
	public void removeIdentifiableObjectListener(IIdentifiableObjectListener listener);
	
	/**
	 * Get the description for the identifiable object.  This most likely is tied
	 * to the primary ID.
	 * 
	 * @return The description.
	 */
	public String getDescription();
}
