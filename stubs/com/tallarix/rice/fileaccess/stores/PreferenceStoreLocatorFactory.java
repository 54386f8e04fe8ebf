/*
 * Stand-in for the maker's file access library: gives the locator of the user preference store, a
 * ScopedPreferenceStore on the instance scope (node com.tallarix.rice.fileaccess) that is saved on
 * each change; an in-memory store when the platform is not running.
 */
package com.tallarix.rice.fileaccess.stores;

import java.io.IOException;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

public class PreferenceStoreLocatorFactory {

	private static final String USER_NODE = "com.tallarix.rice.fileaccess";

	private static final IPreferenceStoreLocator locator = new IPreferenceStoreLocator() {
		private IPersistentPreferenceStore store;

		public synchronized IPreferenceStore getUserPreferenceStore() {
			if (store == null) {
				store = Platform.isRunning() ? new ScopedPreferenceStore(InstanceScope.INSTANCE, USER_NODE) : new PreferenceStore();
				store.addPropertyChangeListener(new IPropertyChangeListener() {
					public void propertyChange(PropertyChangeEvent event) {
						try {
							store.save();
						} catch (IOException e) {
							// the value stays in memory
						}
					}
				});
			}
			return store;
		}
	};

	public static IPreferenceStoreLocator getLocator() {
		return locator;
	}
}
