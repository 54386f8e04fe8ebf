/*
 * Stand-in for the maker's connection library: the base of listener lists, safe to change while
 * events are being fired.
 */
package com.tallarix.common.connection.util;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class ListenerManager<T> {

	private final CopyOnWriteArrayList<T> listeners = new CopyOnWriteArrayList<T>();

	/**
	 * Adds the listener unless it is already registered.
	 */
	public void addListener(T listener) {
		listeners.addIfAbsent(listener);
	}

	public void removeListener(T listener) {
		listeners.remove(listener);
	}

	public void removeAllListeners() {
		listeners.clear();
	}

	/**
	 * Returns an iterator over the listeners registered now; later changes do not affect it.
	 */
	public Iterator<T> getListeners() {
		return listeners.iterator();
	}
}
