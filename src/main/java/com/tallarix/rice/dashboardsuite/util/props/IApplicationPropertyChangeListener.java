package com.tallarix.rice.dashboardsuite.util.props;

import java.beans.PropertyChangeListener;

/**
 * A typical property change listener that also provides an array of 
 * property names to listen for when using bound properties.
 *
 */
public interface IApplicationPropertyChangeListener extends PropertyChangeListener {

    /**
     * Retrieves a collection of property names that this listener 
     * should listen for when using the bound feature of system properties. 
     * 
     * @return property names this class should listen for property changes. 
     */
    public String[] getPropertyNames();
}
