package com.tallarix.rice.dashboardsuite.util;

import com.tallarix.common.connection.util.ListenerManager;

import java.util.Iterator;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;

/**
 * Simplifies management of listeners for ISelectionChangedListeners.  Listener managers of this type do not associate
 * listeners with selection providers, although the beheavior can be similar.  Use SelectionHelper if you need to set up
 * listeners for a context that changes with the active selection.
 */
public class SelectionListenerManager extends ListenerManager<ISelectionChangedListener> {
	/**
	 * Every listener gets the same event object. An exception thrown by one listener stops
	 * delivery to the ones after it.
	 */
	public void fireSelectionChanged(SelectionChangedEvent event) {
		Iterator<ISelectionChangedListener> listeners = getListeners();
		
		while (listeners.hasNext())
			listeners.next().selectionChanged(event);
	}
}
