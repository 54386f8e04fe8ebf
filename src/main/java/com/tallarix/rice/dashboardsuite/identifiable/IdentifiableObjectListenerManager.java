package com.tallarix.rice.dashboardsuite.identifiable;

import com.tallarix.common.connection.util.ListenerManager;

import java.util.Iterator;

/**
 * Helper class that is used for registering listeners
 * and notifications for an IIdentifiableObject. 
 * 
 */
public class IdentifiableObjectListenerManager extends ListenerManager<IIdentifiableObjectListener> {

	private String primaryID;
	private String[] secondaryIDs;
	private IIdentifiableObject idObj;
		
	/**
	 * Constructor given a starting IdentifiableObject.  This will
	 * reference the item's current identifiers.
	 * 
	 * @param obj The reference object.
	 */
	public IdentifiableObjectListenerManager(IIdentifiableObject obj)
	{
		// Snapshots the current IDs; they become the "old" values of the first change event.
		idObj = obj;
		primaryID = idObj.getPrimaryIdentifier();
		secondaryIDs = idObj.getSecondaryIdentifiers();
	}		
	
	/**
	 * Fire an ID Change event on the wrapped object, 
	 * and set the stored IDs to requested values.
	 * 
	 * @param source The object on which to fire this event.
	 */
	public void fireIdentifiersChanged(IIdentifiableObject source)
	{
		// Call after the object's identifiers have changed: new values are read from source, old
		// ones from the last snapshot.
		IdentifiableObjectEvent e = new IdentifiableObjectEvent();
		
		e.eventType = IdentifiableObjectEvent.EVENT_TYPE_IDENTIFIERS_CHANGED;
		e.identifiableObject = source;

		e.newPrimaryIdentifier = source.getPrimaryIdentifier();
		e.oldPrimaryIdentifier = primaryID;
		
		e.newSecondaryIdentifiers = source.getSecondaryIdentifiers();
		e.oldSecondaryIdentifiers = secondaryIDs;
		
		// A null old primary always counts as changed, even if the new one is null too. Old "a"
		// with new "a" gives false; old null with new "a" gives true.
		e.primaryIdentifierChanged = ((e.oldPrimaryIdentifier == null)||
				(!e.oldPrimaryIdentifier.equals(e.newPrimaryIdentifier)));

		for (Iterator<IIdentifiableObjectListener> it = getListeners(); it.hasNext();) {
			IIdentifiableObjectListener listener = it.next();
			listener.identifiersChanged(e);
		}
		
		// The snapshot is updated only after all listeners have run, so during notification
		// getPrimaryId still returns the old ID.
		primaryID = e.newPrimaryIdentifier;
		secondaryIDs = e.newSecondaryIdentifiers;
		
	}

	/**
	 * Fire that this object has been closed.
	 * 
	 * @param source The object on which to fire the closed event.
	 */
	public void fireObjectClosed(IIdentifiableObject source)
	{
		IdentifiableObjectEvent e = new IdentifiableObjectEvent();
		
		// Close events carry no identifiers, only the source object.
		e.eventType = IdentifiableObjectEvent.EVENT_TYPE_CLOSED;
		e.identifiableObject = source;
		
		for (Iterator<IIdentifiableObjectListener> it = getListeners(); it.hasNext();) {
			IIdentifiableObjectListener listener = it.next();
			listener.objectClosed(e);
		}
	}

	/**
	 * Register the object in the registry.
	 */
	public void registerObject()
	{
		// Adds the wrapped object to the shared registry from the factory.
		IdentifiableObjectRegistryFactory.getIdentifiableObjectRegistry().addIdentifiableObject(idObj);
	}
	
	/**
	 * Fire the close action .
	 */
	public void unregisterObject()
	{
		// Unregistering is done only by firing the closed event to this object's listeners.
		fireObjectClosed(idObj);
	}

	/**
	 * Get the primary ID
	 * 
	 * @return The primary ID of this object. 
	 */
	public String getPrimaryId() { return primaryID; }
}
