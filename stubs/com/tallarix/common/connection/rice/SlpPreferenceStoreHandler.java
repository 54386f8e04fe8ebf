/*
 * Stand-in for the maker's connection library: the auto-detect (SLP discovery) preference in the
 * user preference store; observers are told when it is set.
 */
package com.tallarix.common.connection.rice;

import com.tallarix.rice.fileaccess.stores.PreferenceStoreLocatorFactory;

import java.util.Observable;

import org.eclipse.jface.preference.IPreferenceStore;

public class SlpPreferenceStoreHandler extends Observable {

	/**
	 * Preference: whether devices are detected automatically.
	 */
	public static final String PROP_AUTO_DETECT = "autoDetect"; //$NON-NLS-1$

	/**
	 * Preference: whether the user has chosen the auto-detect default.
	 */
	public static final String PROP_AUTO_DETECT_PREFERENCES_SET = "autoDetectPreferencesSet"; //$NON-NLS-1$

	private static SlpPreferenceStoreHandler instance;

	private final IPreferenceStore store;

	public static synchronized SlpPreferenceStoreHandler getInstance() {
		if (instance == null) {
			instance = new SlpPreferenceStoreHandler();
		}
		return instance;
	}

	/**
	 * Gives the auto-detect preference its default, off.
	 */
	private SlpPreferenceStoreHandler() {
		store = PreferenceStoreLocatorFactory.getLocator().getUserPreferenceStore();
		store.setDefault(PROP_AUTO_DETECT, false);
	}

	/**
	 * Tells whether the store holds the auto-detect preference (a saved value or a default).
	 */
	public boolean hasAutoDetect() {
		return store.contains(PROP_AUTO_DETECT);
	}

	/**
	 * Tells whether the user's choice of auto-detection has been saved.
	 */
	public boolean hasDefaultAutoDetect() {
		return store.getBoolean(PROP_AUTO_DETECT_PREFERENCES_SET);
	}

	public boolean isAutoDetectEnabled() {
		return store.getBoolean(PROP_AUTO_DETECT);
	}

	/**
	 * Saves the choice of auto-detection and tells the observers.
	 */
	public void initAutoDetection(boolean autoDetect) {
		store.setValue(PROP_AUTO_DETECT, autoDetect);
		store.setValue(PROP_AUTO_DETECT_PREFERENCES_SET, true);
		setChanged();
		notifyObservers();
	}
}
