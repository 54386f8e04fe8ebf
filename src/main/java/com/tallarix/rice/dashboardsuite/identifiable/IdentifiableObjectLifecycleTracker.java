package com.tallarix.rice.dashboardsuite.identifiable;

/**
 * This object tracks the last-known lifecycle of 
 * an IIdentifiableObject by listening
 * to events from the IdentifiableObjectRegistry. 
 * 
 */
public class IdentifiableObjectLifecycleTracker {

	private IdentifiableObjectObserver observer;

	private IIdentifiableObject currentReference;
	private String primaryId;
	
	private IdentifiableObjectRegistry registry;
	
	protected class RegistryListener implements IIdentifiableObjectRegistryListener
	{
		public void identifiableObjectAdded(IIdentifiableObject obj) {
			// some newly added object now matches our primary id, so re-retrieve
			// our positively identified object
			if (IdentifiableObjectRegistry.matchesIdentifier(primaryId, obj))
			{
				checkObjectReference();
			}
		}

		public void identifiersChanged(IdentifiableObjectEvent e) {
			// if the event matches our primary id, look-up the object again
			// to see if it is still valid.  Note, that the event may indicate
			// that the object matches but that it is still a different object.
			if (e.matches(primaryId))
			{
				checkObjectReference();					
			}
		}

		public void identifiableObjectClosed(IdentifiableObjectEvent e) {
			// object was just closed. If this event matches our primary id, look up the 
			// registry to see if any matching objects exist, and then perform the update
			// notify function based on this information.
			if (e.matches(primaryId))
			{
				checkObjectReference();
			}
		}
	};

	/**
	 * One listener instance per tracker, so the object added in initListener is the same one
	 * removed in close.
	 */
	private RegistryListener listener = new RegistryListener();
	
	/**
	 * Create a new IdentifiableObjectLifecycle tracker for a
	 * given object reference.
	 * 
	 * @param primaryId The primary ID of the object we are referencing.
	 * @param observer The observer of the object reference.
	 */
	public IdentifiableObjectLifecycleTracker(String primaryId, IdentifiableObjectObserver observer)
	{
		// Nothing is tracked until startTracking; currentReference stays null before then.
		this.observer = observer;
		this.primaryId = primaryId;
	}
	
	/**
	 * Start the lifecycle tracking.
	 */
	public void startTracking() {
		initListener();
	}

	public IIdentifiableObject getCurrentReference()
	{
		return currentReference;
	}
	
	/** 
	 * Protected method to check the current object
	 * reference.  
	 */
	protected void checkObjectReference() {
		// registry is only set by initListener, so this runs only after startTracking.
		IIdentifiableObject newResource = registry.findIdentifiableObject(primaryId);

		if (newResource != null)
		{
			// if the object isn't null, it exists.  So, if the object analyzed
			// isn't the same object reference as the one before, update the reference 
			// and notify any interested parties.
			if (newResource != currentReference)
			{
				currentReference = newResource;
				notifyUpdate();
			}
		}
		else
		{
			// the new resource doesn't exist.  If the current resource isn't null, then
			// the resource is now gone.
			if (currentReference != null)
			{
				currentReference = null;
				notifyUpdate();
			}
		}
	}

	/**
	 * Notifies observers of updates to a reference.
	 */
	protected void notifyUpdate() {
		// The observer receives null when the object has gone.
		observer.identifiableObjectUpdated(primaryId, currentReference);
	}
	
	/** 
	 * Performed on the first startup.  This ensures we add 
	 * listeners to observe the Identifiable Object Registry.
	 */
	private void initListener() {
		// Repeated starts are ignored, so the listener is added only once.
		if (registry != null) return;
		
		// add the listener to the registry and lookup the initial object
		registry = IdentifiableObjectRegistryFactory.getIdentifiableObjectRegistry();
		// The listener is attached before the initial lookup, so an object added in between is not
		// missed.
		registry.addIdentifiableObjectRegistryListener(listener);
		
		// don't forget to check if the object is loaded.
		checkObjectReference();
	}
	
	/**
	 * Close the tracker.  If you don't call this function, you will 
	 * lose memory as the listener won't be disconnected. You would only
	 * call this function if you are no longer tracking this object.
	 */
	public void close()
	{
		// tracking may never have been started
		if (registry == null) return;
		
		// The registry reference is kept, so a later startTracking returns early and does not
		// reattach the listener.
		registry.removeIdentifiableObjectRegistryListener(listener);
	}

}
