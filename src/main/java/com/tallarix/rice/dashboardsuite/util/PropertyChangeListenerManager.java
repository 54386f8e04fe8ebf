/*
 * Sends a JFace PropertyChangeEvent to each listener held by the inherited ListenerManager, in
 * iterator order and on the caller's thread. The four-argument overload builds the event and then
 * takes the same path.
 */
package com.tallarix.rice.dashboardsuite.util;

import com.tallarix.common.connection.util.ListenerManager;

import java.util.Iterator;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

public class PropertyChangeListenerManager extends ListenerManager<IPropertyChangeListener> {
	public void firePropertyChanged(PropertyChangeEvent event) {
		Iterator<IPropertyChangeListener> listeners = getListeners();
		
		while (listeners.hasNext())
			listeners.next().propertyChange(event);
	}
	
	public void firePropertyChanged(Object source, String property, Object oldValue, Object newValue) {
		firePropertyChanged(new PropertyChangeEvent(source, property, oldValue, newValue));
	}
}
