/*
 * Stand-in for a device on the network: answers for one device with the attributes of a
 * properties file on a TCP port of this machine (loopback), for ManualAttributeLookup and the
 * automatic discovery of ConnectionManager.
 *
 * Usage: java -cp <classes> com.tallarix.common.connection.manual.DeviceStandIn <attributes.properties> [port]
 * Protocol: to each client the device sends the line "OK" and its attributes in
 * java.util.Properties form, then closes.
 */
package com.tallarix.common.connection.manual;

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
		int port = args.length > 1 ? Integer.parseInt(args[1]) : ManualAttributeLookup.DEFAULT_PORT;
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		System.out.println("Device answers on " + server.getInetAddress().getHostAddress() + ":" + server.getLocalPort()); //$NON-NLS-1$ //$NON-NLS-2$
		while (true) {
			Socket client = server.accept();
			try {
				Writer out = new OutputStreamWriter(client.getOutputStream(), StandardCharsets.UTF_8);
				out.write(ManualAttributeLookup.ANSWER_OK + "\n"); //$NON-NLS-1$
				attributes.store(out, null);
				out.flush();
			} catch (IOException e) {
				System.err.println("Answer failed: " + e); //$NON-NLS-1$
			} finally {
				client.close();
			}
		}
	}
}
