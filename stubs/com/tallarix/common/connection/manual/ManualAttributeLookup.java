/*
 * Stand-in for the maker's connection library: asks the device at an address for its attributes
 * (the answer of DeviceStandIn) and gives them as ConnectionSettings.
 */
package com.tallarix.common.connection.manual;

import com.tallarix.common.connection.ConnectionSettings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public class ManualAttributeLookup {

	/**
	 * The port asked when the address names none.
	 */
	public static final int DEFAULT_PORT = 7001;

	/**
	 * The first line of a device's answer; its attributes follow in java.util.Properties form.
	 */
	static final String ANSWER_OK = "OK"; //$NON-NLS-1$

	private static final int CONNECT_TIMEOUT = 3000;
	private static final int READ_TIMEOUT = 5000;

	private static final ManualAttributeLookup instance = new ManualAttributeLookup();

	public static ManualAttributeLookup getDefault() {
		return instance;
	}

	/**
	 * Starts asking the device at address ("host" or "host:port") for its attributes.
	 * 
	 * @return a Future of the device's settings (the attributes and "address"), of null when
	 *         nothing answers; it fails with the cause on any other error.
	 */
	public Future<ConnectionSettings> getConnectionSettings(final String address) {
		FutureTask<ConnectionSettings> task = new FutureTask<ConnectionSettings>(new Callable<ConnectionSettings>() {
			public ConnectionSettings call() throws IOException {
				return lookup(address);
			}
		});
		Thread thread = new Thread(task, "Attribute lookup " + address); //$NON-NLS-1$
		thread.setDaemon(true);
		thread.start();
		return task;
	}

	/**
	 * Asks the device at address for its attributes on the calling thread.
	 * 
	 * @return the device's settings, or null when nothing answers (refused, unreachable, timeout).
	 * @throws IOException on any other error (unknown host, a bad answer).
	 */
	public static ConnectionSettings lookup(String address) throws IOException {
		String host = address.trim();
		int port = DEFAULT_PORT;
		int colon = host.lastIndexOf(':');
		if (colon >= 0) {
			port = Integer.parseInt(host.substring(colon + 1));
			host = host.substring(0, colon);
		}
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
			socket.setSoTimeout(READ_TIMEOUT);
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			String status = in.readLine();
			if (!ANSWER_OK.equals(status)) {
				throw new IOException("The device at " + address + " answered: " + status); //$NON-NLS-1$ //$NON-NLS-2$
			}
			Properties attributes = new Properties();
			attributes.load(in);
			ConnectionSettings settings = new ConnectionSettings();
			settings.addPersistentSettings(attributes);
			settings.setPersistentSetting("address", address.trim()); //$NON-NLS-1$
			return settings;
		} catch (ConnectException | NoRouteToHostException | SocketTimeoutException e) {
			return null;
		} finally {
			socket.close();
		}
	}
}
