/*
 * Stand-in for the maker's connection library: saves the persistent settings (and the discovery
 * type) of a ConnectionSettings in an IMemento and restores them.
 */
package com.tallarix.common.connection.rice.util;

import com.tallarix.common.connection.ConnectionSettings;

import java.util.Map;

import org.eclipse.ui.IMemento;

public class ConnectionSettingsPersistable {

	private static final String TAG_SETTING = "setting"; //$NON-NLS-1$
	private static final String ATTRIB_NAME = "name"; //$NON-NLS-1$
	private static final String ATTRIB_VALUE = "value"; //$NON-NLS-1$
	private static final String ATTRIB_DISCOVERY_TYPE = "discoveryType"; //$NON-NLS-1$

	private ConnectionSettings settings;

	/**
	 * Creates a persistable with empty settings, to be filled by restoreState.
	 */
	public ConnectionSettingsPersistable() {
		this(new ConnectionSettings());
	}

	public ConnectionSettingsPersistable(ConnectionSettings settings) {
		this.settings = settings;
	}

	public ConnectionSettings getConnectionSettings() {
		return settings;
	}

	/**
	 * Writes one "setting" child (name, value) per persistent setting.
	 */
	public void saveState(IMemento memento) {
		if (settings.getDiscoveryType() != null) {
			memento.putString(ATTRIB_DISCOVERY_TYPE, settings.getDiscoveryType());
		}
		for (Map.Entry<String, String> entry : settings.getPersistentSettings().entrySet()) {
			IMemento child = memento.createChild(TAG_SETTING);
			child.putString(ATTRIB_NAME, entry.getKey());
			child.putString(ATTRIB_VALUE, entry.getValue());
		}
	}

	/**
	 * Adds the settings written by saveState to the persistent settings.
	 */
	public void restoreState(IMemento memento) {
		settings.setDiscoveryType(memento.getString(ATTRIB_DISCOVERY_TYPE));
		for (IMemento child : memento.getChildren(TAG_SETTING)) {
			settings.setPersistentSetting(child.getString(ATTRIB_NAME), child.getString(ATTRIB_VALUE));
		}
	}
}
