package com.tallarix.rice.dashboardsuite.util;

import com.tallarix.common.connection.util.ListenerManager;

import java.util.Iterator;

public class StatusListenerManager extends ListenerManager<IStatusListener> {
	/**
	 * The same provider, level and message reach every listener in iteration order.
	 */
	public void fireStatusChanged(IStatusProvider provider, int statusLevel, String message) {
		Iterator<IStatusListener> listeners = getListeners();
		
		while (listeners.hasNext())
			listeners.next().statusChanged(provider, statusLevel, message);
	}
}
