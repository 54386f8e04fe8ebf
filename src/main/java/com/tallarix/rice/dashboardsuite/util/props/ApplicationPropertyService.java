/*
 * Keeps application properties in a local Properties cache, copies each change into the System
 * properties and reports it through a PropertyChangeSupport. A listener that implements
 * IApplicationPropertyChangeListener and names properties is registered once per name; any other
 * listener hears every property. Registering for a named property also seeds the cache from the
 * System properties or replays the cached value to that listener.
 */
package com.tallarix.rice.dashboardsuite.util.props;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Properties;

/**
 * The central location for providing access to application properties.
 * Properties set here are mirrored into the system properties and
 * changes are reported to registered listeners.
 *
 */
public class ApplicationPropertyService implements IApplicationPropertyService {

	private Properties localStore;
	private PropertyChangeSupport support;
	
	/**
	 * Creates a new service for assisting in system properties and provides the same
	 * interface for supporting property changes as system properties.
	 */
	public ApplicationPropertyService() {
		this.localStore = new Properties();
		this.support = new PropertyChangeSupport(this);
	}
	
	public void setProperty(String name, String value) {
		String currentValue = this.localStore.getProperty(name);

		// The reference test catches two nulls; the equals test catches equal strings. For
		// example, "a" replaced by an equal "a" changes nothing and fires no event.
		if ((currentValue != value) && ((currentValue == null) || (currentValue.equals(value) == false))) {
			if (value == null) {
				// System.setProperty rejects a null value, so clearing stores an empty string
				// there while the local cache drops the key.
				System.setProperty(name, "");
				this.localStore.remove(name);
				
			}  else { 
				System.setProperty(name, value);
				this.localStore.setProperty(name, value);
			}
			
			this.support.firePropertyChange(name, currentValue, value);
		}
	}

	/**
	 * On a name's first use, this copies the System value into the cache and returns it without
	 * notifying the listener. On later uses, it sends the cached value to that one listener with a
	 * null old value.
	 */
	protected String initProperty(String propName, PropertyChangeListener listener){
		
		if(!this.localStore.containsKey(propName)){
			// store the property in the local cache
			String val = System.getProperty(propName);
			if (val != null){
				this.localStore.put(propName, val);
			}
			return val;
		}
		String value = this.localStore.getProperty(propName);
		if (value != null) {
			PropertyChangeEvent evt = new PropertyChangeEvent(this, propName, null, value);
			listener.propertyChange(evt);
		}
		return value;
		
	}
	
	public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
		String[] propNames;
		if (listener instanceof IApplicationPropertyChangeListener) {
		    propNames = ((IApplicationPropertyChangeListener)listener).getPropertyNames();
		
		    // With null or no names, the listener hears every property, not just chosen ones.
		    if ((propNames == null) || (propNames.length == 0)) {
		    	this.support.addPropertyChangeListener(listener);
		    } else {
		        for (String propName : propNames) {
		            addPropertyChangeListener(propName, listener);
		        }
		    }
		} else {
			this.support.addPropertyChangeListener(listener);
		}
	}

	public synchronized void addPropertyChangeListener(String property, PropertyChangeListener listener) {
		this.support.addPropertyChangeListener(property,listener);
		initProperty(property, listener);
	}
	
	public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
		String[] propNames;
		if (listener instanceof IApplicationPropertyChangeListener) {
		    propNames = ((IApplicationPropertyChangeListener)listener).getPropertyNames();
		
		    if ((propNames == null) || (propNames.length == 0)) {
		    	this.support.removePropertyChangeListener(listener);
		    } else {
		        for (String propName : propNames) {
		            removePropertyChangeListener(propName, listener);
		        }
		    }
		} else {
			this.support.removePropertyChangeListener(listener);
		}
	}

	public synchronized void removePropertyChangeListener(String property, PropertyChangeListener listener) {
		this.support.removePropertyChangeListener(property,listener);
	}
}
