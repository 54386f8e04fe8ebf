package com.tallarix.rice.dashboardsuite.identifiable;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

import org.apache.commons.collections4.map.MultiValueMap;
import org.eclipse.core.runtime.IAdaptable;

/**
 * Class IdentifiableObjectRegistry is a registry which aids in supplementing IIdentifiableObject instances.  An IIdentifiableObject
 * will register itself with the registry on creation as well as remove itself after it closes.
 */
public class IdentifiableObjectRegistry {
	
	// Identifiers are compared case sensitively against the primary identifier
	// and then against each secondary identifier.
	public static boolean matchesIdentifier(String findID, IIdentifiableObject checkObject) {
		
		// A null object never matches, even when findID is null.
		if (checkObject == null) {
			return false;
		}
		
		// A null findID matches only an object whose primary identifier is also null. Secondary
		// identifiers are not checked in that case.
		if (findID == null) {
			if (checkObject.getPrimaryIdentifier() == null) {
				return true;
			}
			return false;
		}
		
		// Test primary identifier
		String myID = checkObject.getPrimaryIdentifier();
		// A null primary identifier can still match through a secondary identifier.
		if (myID != null) {
			if (myID.equals(findID)) {
				return true;
			}
		}
		
		// Test secondary identifiers
		String[] secondary = checkObject.getSecondaryIdentifiers();
		// A null array means the object has no secondary identifiers.
		if (secondary == null) {
			return false;
		}
		
		for (String id: secondary) {
			// Null entries in the secondary array are skipped rather than matched.
			if (id != null) {
				if (id.equals(findID)) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * registry for mapping primary id to identifiable object (1 => m)
	 */
	private MultiValueMap<String, IIdentifiableObject> primaryRegistry = 
		new MultiValueMap<String, IIdentifiableObject>();

	/**
	 * registry for mapping secondary id to identifiable object (m => m)
	 */
	private MultiValueMap<String, IIdentifiableObject> secondaryRegistry =
		new MultiValueMap<String, IIdentifiableObject>();
	
	/**
	 * reverse registry for mapping secondary id to identifiable object (m <= m)
	 */
	private MultiValueMap<IIdentifiableObject, String> reverseSecondaryRegistry =
		new MultiValueMap<IIdentifiableObject, String>();
	
	/**
	 * reverse registry for mapping identifiable object to primary identifier (1 <= 1)
	 * no multivalue possibility
	 */
	private Map<IIdentifiableObject, String> reversePrimaryRegistry =
		new HashMap<IIdentifiableObject, String>();
	
	/**
	 * collection of registry listeners
	 */
	private Collection<IIdentifiableObjectRegistryListener> registryListeners =
		new CopyOnWriteArraySet<IIdentifiableObjectRegistryListener>();
	
	/**
	 * registry mechanism listener
	 */
	private IIdentifiableObjectListener listener = new IIdentifiableObjectListener() {
		// Identifier changes re-key the object but keep it registered. Closing removes it for
		// good.
		public void identifiersChanged(IdentifiableObjectEvent event) {
			refreshEntry(event);
		}
		
		public void objectClosed(IdentifiableObjectEvent event) {
			removeIdentifiableObject(event);
		}
	};
	
	/**
	 * Refreshes an entry in the registry; used if one or more of the identifiers changes on an identifiable object.
	 *
	 * @param event the identifiable object event which spawned the identifiers changed
	 */
	private void refreshEntry(IdentifiableObjectEvent event) {
		IIdentifiableObject obj = null;
		
		// findIdentifiableObject also locks this. That is allowed because Java monitors are
		// reentrant.
		synchronized (this) {
			// Check to see if the object is indeed in the registry in the first place
			obj = findIdentifiableObject(event.oldPrimaryIdentifier);
			
			// The lookup uses the identifier the object had before the change. If the object is
			// not registered under it, nothing changes and no event fires.
			if (obj == null) {
				// Proceeding would only cause an error so get out.
				return;
			}
			
			// Both flags are false so the object keeps its listener and no closed or added event
			// fires. Registry listeners see only identifiersChanged.
			removeIdentifiableObject(event, false, false);
			addIdentifiableObject(event.identifiableObject, false, false);
		}
		
		// Let any listeners know about this identifier change
		if (obj != null) {
			// This fires after the lock is released, so listener code runs without holding the
			// registry monitor.
			fireIdentifiersChanged(event);
		}
	}
	
	/**
	 * Adds the identifiable object to the registry using the object's primary and secondary identifiers.
	 *
	 * @param identifiableObject the identifiable object to add to this registry
	 */
	public void addIdentifiableObject(IIdentifiableObject identifiableObject) {
		// The public entry point always subscribes to the object and notifies registry listeners.
		addIdentifiableObject(identifiableObject, true, true);
	}
	
	/**
	 * Adds an identifiable object to the registry.
	 *
	 * @param identifiableObject the identifiable object to add
	 * @param addListener set as true if you want this object to listen for identifier modifications; false if not
	 * @param fireChange set as true if you want the registry's listeners to know about this change *immediately*; otherwise false
	 */
	private void addIdentifiableObject(IIdentifiableObject identifiableObject, boolean addListener, boolean fireChange) {
		synchronized (this) {
			// Add primary identifier to the registry
			primaryRegistry.put(identifiableObject.getPrimaryIdentifier(), identifiableObject);
			// The reverse maps record the identifiers in force at registration. Removal reads
			// them, not the object's current ones. They are HashMaps keyed by the object, so its
			// equals and hashCode must not change when its identifiers do.
			reversePrimaryRegistry.put(identifiableObject, identifiableObject.getPrimaryIdentifier());
		
			// Add secondary identifiers to the registry
			String[] secondaryIDs = identifiableObject.getSecondaryIdentifiers();
			// With a null array, only the primary identifier is registered.
			if (secondaryIDs != null) {
				for (int i = 0; i < secondaryIDs.length; i++) {
					secondaryRegistry.put(secondaryIDs[i], identifiableObject);
					reverseSecondaryRegistry.put(identifiableObject, secondaryIDs[i]);
				}
			}
			
			// Listen if need be.  A listener is registered all the time generally.  It is only
			// skipped when the identifiable object's identifiers change.  In that case
			// refreshEntry calls removeIdentifiableObject and addIdentifiableObject without
			// touching the listener.  Using this method we don't have to worry about someone
			// else potentially shutting down the listener for a particular object.
			if (addListener) {
				identifiableObject.addIdentifiableObjectListener(listener);
			}
		}
		
		// Registry listeners are notified outside the lock and on the calling thread.
		if (fireChange) {
			fireIdentifiableObjectAdded(identifiableObject);
		}
	}
	
	/**
	 * Removes an identifiable object from the registry.
	 *
	 * @param event the identifiable object event that's going to effect the change
	 */
	public void removeIdentifiableObject(IdentifiableObjectEvent event) {
		// This also handles objectClosed. It unsubscribes from the object and fires
		// identifiableObjectClosed.
		removeIdentifiableObject(event, true, true);
	}
		
	/**
	 * Removes an identifiable object from the registry.
	 *
	 * @param event the identifiable object event that's going to effect the change
	 * @param removeListener set as true if you want to stop listening for identifier modifications on this object; false if not
	 * @param fireChange set as true if you want the registry's listeners to know about this change *immediately*; otherwise false
	 */
	private void removeIdentifiableObject(IdentifiableObjectEvent event, boolean removeListener, boolean fireChange) {
		synchronized (this) {
			// Remove the primary identifier
			// The reverse map is asked for the key, not the value, since an object may have been
			// registered under a null primary identifier.
			boolean registered = reversePrimaryRegistry.containsKey(event.identifiableObject);
			String registeredPrimary = reversePrimaryRegistry.remove(event.identifiableObject);
			if (registered) {
				primaryRegistry.removeMapping(registeredPrimary, event.identifiableObject);
			}
			
			// Remove the secondary identifiers
			Collection<String> col = reverseSecondaryRegistry.getCollection(event.identifiableObject);
			// The collection lists the secondary identifiers recorded when the object was added.
			if (col == null || col.isEmpty()) {
				// There are no secondary identifiers to remove so continue
			} else {
				for (String key: col) {
					secondaryRegistry.removeMapping(key, event.identifiableObject);
				}
				// The reverse entry is dropped only after every forward mapping it lists has been
				// removed.
				reverseSecondaryRegistry.remove(event.identifiableObject);
			}

			// Stop listening
			if (removeListener) {
				// refreshEntry passes false here so the object stays subscribed across a re-key.
				event.identifiableObject.removeIdentifiableObjectListener(listener);
			}
		}
		
		if (fireChange) {
			fireIdentifiableObjectClosed(event);
		}
	}
	
	/**
	 * Finds an identifiable object that matches this particular identifier.
	 *
	 * @param identifier the identifier string to search for
	 * 
	 * @return IIdentifiableObject the matching identifiable object
	 */
	public synchronized IIdentifiableObject findIdentifiableObject(String identifier) {
		// Check primary identifier
		Collection<?> col = (Collection<?>)primaryRegistry.get(identifier);
		// Primary matches take precedence over secondary ones. When several objects share an
		// identifier, the first in that key's collection is returned.
		if (col != null && !col.isEmpty()) {
			// Return the first primary identifier match
			return (IIdentifiableObject)col.iterator().next();
		}
		
		// Check secondary identifiers
		col = (Collection<?>)secondaryRegistry.get(identifier);
		if (col != null && !col.isEmpty()) {
			// This could be a problem if there are multiple identifiable
			// objects with the same identifier, but for now we assume only
			// one answer is found.
			return (IIdentifiableObject)col.iterator().next();
		}
		
		// Identifier doesn't match anything
		return null;
	}
	
	/**
	 * Adds an identifiable object registry listener.
	 *
	 * @param listener the identifiable object registry listener
	 */
	public void addIdentifiableObjectRegistryListener(IIdentifiableObjectRegistryListener listener) {
		// CopyOnWriteArraySet ignores duplicate listeners. Its iterators work on a snapshot, so a
		// listener may add or remove listeners during a callback.
		registryListeners.add(listener);
	}
	
	/**
	 * Removes an identifiable object registry listener.
	 *
	 * @param listener the identifiable object registry listener
	 */
	public void removeIdentifiableObjectRegistryListener(IIdentifiableObjectRegistryListener listener) {
		registryListeners.remove(listener);
	}
	
	/**
	 * Fires a registry listener alerting them of identifiable object addition.
	 *
	 * @param object the identifiable object to alert the listeners with
	 */
	private void fireIdentifiableObjectAdded(final IIdentifiableObject object) {
		Runnable myRunnable = new Runnable() {
			public void run() {
				Iterator<IIdentifiableObjectRegistryListener> it = registryListeners.iterator();
				while (it.hasNext()) {
					it.next().identifiableObjectAdded(object);
				}
			}
		};
		
		// The runnable runs synchronously, so every listener has been called when this method
		// returns.
		myRunnable.run();
	}
	
	/**
	 * Fires a registry listener alerting them of identifiable object identifiers changing.
	 *
	 * @param event the identifiable object event that happened
	 */
	private void fireIdentifiersChanged(final IdentifiableObjectEvent event) {
		Runnable myRunnable = new Runnable() {
			public void run() {
				Iterator<IIdentifiableObjectRegistryListener> it = registryListeners.iterator();
				while (it.hasNext()) {
					it.next().identifiersChanged(event);
				}
			}
		};
		
		myRunnable.run();
	}
	
	/**
	 * Returns an array list of all instances like this one.
	 *
	 * @param clazz the class to search for
	 * 
	 * @return Object[] an array containing all instances like this one
	 */
	public Object[] getAllInstances(Class<?> clazz) {
		IIdentifiableObject[] objs;
		
		synchronized (this) {
			// The keys are copied under the lock, so adapting objects below does not hold the
			// registry monitor. Each registered object appears once.
			objs = reversePrimaryRegistry.keySet().toArray(new IIdentifiableObject[reversePrimaryRegistry.size()]);
		}
		
		Collection<Object> retObjs = new LinkedList<Object>();
		
		for (IIdentifiableObject iObj: objs) {
			Object obj = iObj.getObject();
			// Objects whose getObject returns null are left out of the result.
			if (obj == null) {
				// No object to construct
				continue;
			}
			
			Object retObj = null;
			
			// Try typical adaption of this object
			if (obj instanceof IAdaptable) {
				// An adapter takes precedence. The plain instanceof test runs only when getAdapter
				// returns null.
				retObj = ((IAdaptable)obj).getAdapter(clazz);
			} 
			
			if (retObj == null) {
				// Try simple instanceof
				if (clazz.isInstance(obj)) {
					retObj = obj;
				}
			} 

			if (retObj != null) {
				retObjs.add(retObj);
			}
		}
		
		// The result is a plain Object[] whose order follows HashMap key order, which is
		// unspecified.
		return retObjs.toArray();
	}
	
	/**
	 * Fires a registry listener alerting them of identifiable object closing.
	 *
	 * @param event the identifiable object event that happened
	 */
	private void fireIdentifiableObjectClosed(final IdentifiableObjectEvent event) {
		Runnable myRunnable = new Runnable() {
			public void run() {
				Iterator<IIdentifiableObjectRegistryListener> it = registryListeners.iterator();
				while (it.hasNext()) {
					it.next().identifiableObjectClosed(event);
				}
			}
		};
		
		myRunnable.run();
	}
	
}
