/*
 * Stand-in for the maker's connection library: the named string settings of a device or tree
 * node, in a persistent layer (saved with the node) and a temporary layer over it.
 */
package com.tallarix.common.connection;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

public class ConnectionSettings {

	private final Map<String, String> persistent = new TreeMap<String, String>();
	private final Map<String, String> temporary = new TreeMap<String, String>();
	private String discoveryType;

	/**
	 * Resolves urlValue against the "base-url" setting of the context.
	 * 
	 * @return urlValue when it is absolute, the resolved URL string when the context has a
	 *         base-url, otherwise null (also for a null urlValue).
	 * @throws MalformedURLException when the base-url or the result is not a URL.
	 */
	public static String toURLStr(ConnectionSettings context, String urlValue) throws MalformedURLException {
		if (urlValue == null) {
			return null;
		}
		if (urlValue.contains(":/")) {
			return urlValue;
		}
		String baseURL = context == null ? null : context.getSetting("base-url");
		if (baseURL == null) {
			return null;
		}
		return toURLStr(baseURL, urlValue);
	}

	/**
	 * Resolves urlValue against baseURL, as a relative link in a page at baseURL is.
	 */
	public static String toURLStr(String baseURL, String urlValue) throws MalformedURLException {
		return new URL(new URL(baseURL), urlValue).toExternalForm();
	}

	/**
	 * Returns the value of the setting; a temporary value hides a persistent one of the same name.
	 */
	public synchronized String getSetting(String name) {
		String value = temporary.get(name);
		return value != null ? value : persistent.get(name);
	}

	public synchronized boolean hasSetting(String name) {
		return getSetting(name) != null;
	}

	/**
	 * Sets a setting that is saved with its node; a null value removes it.
	 */
	public synchronized void setPersistentSetting(String name, String value) {
		put(persistent, name, value);
	}

	/**
	 * Sets a setting that is not saved; a null value removes it.
	 */
	public synchronized void setTemporarySetting(String name, String value) {
		put(temporary, name, value);
	}

	public synchronized void removeTemporarySetting(String name) {
		temporary.remove(name);
	}

	public synchronized void addPersistentSettings(Properties props) {
		for (String name : props.stringPropertyNames()) {
			persistent.put(name, props.getProperty(name));
		}
	}

	public synchronized void addTemporarySettings(Properties props) {
		for (String name : props.stringPropertyNames()) {
			temporary.put(name, props.getProperty(name));
		}
	}

	/**
	 * Returns the persistent settings alone (a copy).
	 */
	public synchronized Map<String, String> getPersistentSettings() {
		return new TreeMap<String, String>(persistent);
	}

	/**
	 * Returns the names of all settings of both layers, sorted (a copy).
	 */
	public synchronized Set<String> getAllSettingNames() {
		return getAll().keySet();
	}

	/**
	 * Returns all settings as name/value entries sorted by name (a copy).
	 */
	public synchronized Collection<Map.Entry<String, String>> getAllSettingEntries() {
		return getAll().entrySet();
	}

	/**
	 * Compares all settings of both layers.
	 */
	public boolean getHasSameSettings(ConnectionSettings other) {
		return getHasSameSettings(other, true, true);
	}

	/**
	 * Compares the chosen layers of the two settings.
	 * 
	 * @param compareTemporary true to compare the temporary settings
	 * @param comparePersistent true to compare the persistent settings
	 */
	public boolean getHasSameSettings(ConnectionSettings other, boolean compareTemporary, boolean comparePersistent) {
		Map<String, String> otherTemporary;
		Map<String, String> otherPersistent;
		synchronized (other) {
			otherTemporary = new TreeMap<String, String>(other.temporary);
			otherPersistent = new TreeMap<String, String>(other.persistent);
		}
		synchronized (this) {
			return (!compareTemporary || temporary.equals(otherTemporary))
					&& (!comparePersistent || persistent.equals(otherPersistent));
		}
	}

	/**
	 * Returns how the device was found, e.g. "SLP" for automatic discovery, or null.
	 */
	public String getDiscoveryType() {
		return discoveryType;
	}

	public void setDiscoveryType(String discoveryType) {
		this.discoveryType = discoveryType;
	}

	/**
	 * Hashes the persistent settings, so settings equal by getHasSameSettings(other, false, true)
	 * hash alike.
	 */
	@Override
	public synchronized int hashCode() {
		return persistent.hashCode();
	}

	private Map<String, String> getAll() {
		Map<String, String> all = new TreeMap<String, String>(persistent);
		all.putAll(temporary);
		return all;
	}

	private static void put(Map<String, String> map, String name, String value) {
		if (value == null) {
			map.remove(name);
		} else {
			map.put(name, value);
		}
	}
}
