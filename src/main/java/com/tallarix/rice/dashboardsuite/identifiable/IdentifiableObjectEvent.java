package com.tallarix.rice.dashboardsuite.identifiable;

/**
 * General event for an identifiable object event, which 
 * provides meta-information about what changes occured
 * during the event, as well as the IIdentifiableObject
 * source of this event.
 * 
 */
public class IdentifiableObjectEvent {

	/**
	 * Values for eventType.
	 */
	public static final int EVENT_TYPE_CLOSED = 1;
	public static final int EVENT_TYPE_IDENTIFIERS_CHANGED = 2;

	/** Primary identifier (before event) */
	public String oldPrimaryIdentifier;
	
	/** Primary identifier (after event) */
	public String newPrimaryIdentifier;
	
	/** Secondary identifiers (before event) */
	public String[] oldSecondaryIdentifiers;
	
	/** Secondary identifiers (after event) */
	public String[] newSecondaryIdentifiers;
	
	/** Used for indicating which event took place */
	public int eventType;
	
	/** The object that this EVENT is coming from */
	public IIdentifiableObject identifiableObject;
	
	/** If true, the primary identifier changed */
	public boolean primaryIdentifierChanged;

	/**
	 * A null list contains nothing. The id must be non-null.
	 */
	private boolean contains(String id, String[] list)
	{
		if (list != null)
		{
			for (String s : list) {
				if (id.equals(s))
				{
					return true;
				}
			}
		}
		
		return false;
	}

	/**
	 * True if the identifier equals the old or new primary, or appears in the old or new
	 * secondaries. A null or empty identifier never matches.
	 */
	public boolean matches(String identifier)
	{
		if ((identifier == null)||(identifier.isEmpty()))
		{
			return false;
		}
		
		if (identifier.equals(oldPrimaryIdentifier)||
			identifier.equals(newPrimaryIdentifier))
		{
			return true;
		}
		
		if (contains(identifier, oldSecondaryIdentifiers)||
				contains(identifier, newSecondaryIdentifiers))
		{
			return true;
		}
		
		return false;
	}
	
}
