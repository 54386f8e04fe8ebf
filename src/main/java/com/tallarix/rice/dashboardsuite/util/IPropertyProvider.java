package com.tallarix.rice.dashboardsuite.util;

import org.eclipse.jface.util.IPropertyChangeListener;

/**
 * Objects that implement this interface support the PropertyChangeEvent model.
 *
 */
public interface IPropertyProvider {
	/**
	 * Registers a listener for this object's property change events.
	 */
	void addPropertyChangeListener(IPropertyChangeListener listener);
	void removePropertyChangeListener(IPropertyChangeListener listener);
}
