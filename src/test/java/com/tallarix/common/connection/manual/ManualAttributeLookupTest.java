package com.tallarix.common.connection.manual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.tallarix.common.connection.ConnectionSettings;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;

import org.junit.Test;

/**
 * J3: the attributes of the device stand-in, asked at host:port; nothing answering gives null.
 */
public class ManualAttributeLookupTest {

	private static int freePort() throws Exception {
		ServerSocket s = new ServerSocket(0);
		s.close();
		return s.getLocalPort();
	}

	@Test
	public void asksTheDeviceAtTheAddress() throws Exception {
		final File file = File.createTempFile("device", ".properties");
		file.deleteOnExit();
		FileWriter w = new FileWriter(file);
		w.write("node-id=dev-1\nnode-name=Frame One\nequipmentType=frame\n");
		w.close();
		final int port = freePort();
		Thread device = new Thread() {
			public void run() {
				try {
					DeviceStandIn.main(new String[] {file.getPath(), Integer.toString(port)});
				} catch (Exception e) {
				}
			}
		};
		device.setDaemon(true);
		device.start();
		String address = "127.0.0.1:" + port;
		ConnectionSettings cs = null;
		for (int i = 0; cs == null && i < 50; i++, Thread.sleep(100)) {
			cs = ManualAttributeLookup.getDefault().getConnectionSettings(address).get();
		}
		assertEquals("dev-1", cs.getSetting("node-id"));
		assertEquals("Frame One", cs.getSetting("node-name"));
		assertEquals("frame", cs.getSetting("equipmentType"));
		assertEquals(address, cs.getSetting("address"));
		assertEquals(4, cs.getAllSettingNames().size());

		assertNull(ManualAttributeLookup.getDefault().getConnectionSettings("127.0.0.1:" + freePort()).get());
	}
}
