/*
 * Stand-in for the maker's connection library: the automatically discovered ("SLP") devices are
 * those that answer at the addresses of the system property device.discovery (comma-separated
 * host[:port] list, none by default), asked with ManualAttributeLookup.
 */
package com.tallarix.common.connection;

import com.tallarix.common.connection.manual.ManualAttributeLookup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectionManager {

	/**
	 * System property naming the addresses asked by the automatic discovery.
	 */
	public static final String PROP_DISCOVERY = "device.discovery"; //$NON-NLS-1$

	private static final String DISCOVERY_TYPE_SLP = "SLP"; //$NON-NLS-1$

	private static final Logger log = LoggerFactory.getLogger(ConnectionManager.class);

	private static final ConnectionManager instance = new ConnectionManager();

	private final AutomaticConnections automaticConnections = new AutomaticConnections();

	public static ConnectionManager getDefault() {
		return instance;
	}

	public AutomaticConnections getAutomaticConnections() {
		return automaticConnections;
	}

	/**
	 * The devices found by the automatic discovery.
	 */
	public static class AutomaticConnections {

		/**
		 * Returns the settings of the discovered devices (a new list).
		 * 
		 * @param refresh true to ask the addresses now (the only value the callers pass; the
		 *        addresses are asked on each call)
		 */
		public List<ConnectionSettings> getConnections(boolean refresh) {
			List<ConnectionSettings> found = new ArrayList<ConnectionSettings>();
			for (String address : System.getProperty(PROP_DISCOVERY, "").split(",")) { //$NON-NLS-1$ //$NON-NLS-2$
				if (address.trim().isEmpty()) {
					continue;
				}
				try {
					ConnectionSettings settings = ManualAttributeLookup.lookup(address);
					if (settings != null) {
						settings.setDiscoveryType(DISCOVERY_TYPE_SLP);
						found.add(settings);
					}
				} catch (IOException | RuntimeException e) {
					log.warn("Discovery at " + address + " failed", e); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			return found;
		}
	}
}
