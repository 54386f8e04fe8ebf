/*
 * Stand-in for the maker's file access library: locates the preference store that holds the
 * current user's settings.
 */
package com.tallarix.rice.fileaccess.stores;

import org.eclipse.jface.preference.IPreferenceStore;

public interface IPreferenceStoreLocator {

	/**
	 * Returns the store of the current user's preferences; the same store on each call.
	 */
	public IPreferenceStore getUserPreferenceStore();
}
