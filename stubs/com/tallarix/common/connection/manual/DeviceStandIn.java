/*
 * Stand-in for a device on the network: answers for one device with the attributes of a
 * properties file on a TCP port of this machine (loopback), for ManualAttributeLookup and the
 * automatic discovery of ConnectionManager.
 *
 * Usage: java -cp <classes> com.tallarix.common.connection.manual.DeviceStandIn <attributes.properties> [port]
 * Protocol: the client sends the line "ATTRIBUTES"; the device answers "OK" and its attributes in
 * java.util.Properties form, then closes. Any other line is answered with "ERROR" and a message.
 */
package com.tallarix.common.connection.manual;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class DeviceStandIn {

	public static void main(String[] args) throws IOException {
		if (args.length < 1 || args.length > 2) {
			System.err.println("Usage: DeviceStandIn <attributes.properties> [port]"); //$NON-NLS-1$
			System.exit(2);
		}
		Properties attributes = new Properties();
		Reader reader = new InputStreamReader(new FileInputStream(args[0]), StandardCharsets.UTF_8);
		try {
			attributes.load(reader);
		} finally {
			reader.close();
		}
		if (attributes.getProperty("node-id") == null) { //$NON-NLS-1$
			System.err.println(args[0] + " names no node-id."); //$NON-NLS-1$
			System.exit(2);
		}
		int port = args.length > 1 ? Integer.parseInt(args[1]) : ManualAttributeLookup.DEFAULT_PORT;
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		System.out.println("Device " + attributes.getProperty("node-id") + " answers on " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ server.getInetAddress().getHostAddress() + ":" + server.getLocalPort()); //$NON-NLS-1$
		while (true) {
			Socket client = server.accept();
			try {
				client.setSoTimeout(5000);
				BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
				Writer out = new OutputStreamWriter(client.getOutputStream(), StandardCharsets.UTF_8);
				String request = in.readLine();
				if (ManualAttributeLookup.REQUEST.equals(request)) {
					out.write(ManualAttributeLookup.ANSWER_OK + "\n"); //$NON-NLS-1$
					attributes.store(out, null);
				} else {
					out.write("ERROR unknown request: " + request + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
				}
				out.flush();
			} catch (IOException e) {
				System.err.println("Request failed: " + e); //$NON-NLS-1$
			} finally {
				client.close();
			}
		}
	}
}
