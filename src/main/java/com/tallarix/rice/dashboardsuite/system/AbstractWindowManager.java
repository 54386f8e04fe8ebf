package com.tallarix.rice.dashboardsuite.system;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeListenerProxy;
import java.beans.PropertyChangeSupport;

/**
 * Base of the window managers: keeps the lock state and the property listeners.
 */
public abstract class AbstractWindowManager implements IWindowManager {

	/**
	 * Whether the screen is locked.
	 */
	protected boolean isLocked = false;

	private PropertyChangeSupport support = new PropertyChangeSupport(this);

	@Override
	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		support.addPropertyChangeListener(propertyName, listener);
	}

	/**
	 * Removes the listener from every property it was added to.
	 */
	@Override
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		for (PropertyChangeListener l : support.getPropertyChangeListeners()) {
			if (l instanceof PropertyChangeListenerProxy && ((PropertyChangeListenerProxy) l).getListener() == listener) {
				support.removePropertyChangeListener(l);
			}
		}
	}

	protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		support.firePropertyChange(propertyName, oldValue, newValue);
	}

	@Override
	public boolean isScreenLocked() {
		return isLocked;
	}

	/**
	 * There is no navigation bar on the desktop.
	 */
	@Override
	public boolean isNavigationBarVisible() {
		return false;
	}
}
