package com.tallarix.rice.dashboardsuite.util.props;

import java.beans.PropertyChangeListener;

/**
 * Access to the application properties, which are mirrored into the system properties, and to
 * the notification of their changes.
 *
 */
public interface IApplicationPropertyService {

	/**
	 * Sets the property and tells the listeners when its value changes; null removes it.
	 */
	public void setProperty(String name, String value);

	/**
	 * Adds a listener of every property, or of the names an {@link IApplicationPropertyChangeListener} gives.
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener);

	public void addPropertyChangeListener(String property, PropertyChangeListener listener);

	public void removePropertyChangeListener(PropertyChangeListener listener);

	public void removePropertyChangeListener(String property, PropertyChangeListener listener);
}
