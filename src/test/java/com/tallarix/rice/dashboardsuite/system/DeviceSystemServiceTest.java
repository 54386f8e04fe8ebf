package com.tallarix.rice.dashboardsuite.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * J21: an action of system_commands.xml run through an AbstractDashBoardSystem, its output rows
 * parsed by CommandParser.
 */
public class DeviceSystemServiceTest {

	static class TestSystem extends AbstractDashBoardSystem {
		public void refreshDashBoardSystemDevice() {}
		public String getDeviceHardwareId() { return null; }
		public void initTimeout(int timeout) {}
		public void setTimeout(int timeout) {}
		public void setTimeoutListener(ISystemTimeOutListener l) {}
	}

	@Test
	public void ethernetSettingsFromSeveralOutputRows() throws Exception {
		File home = Files.createTempDirectory("dbsys").toFile();
		// two adapters, one item per line; only the second one is complete
		String xml = "<system><actions><action id=\"getethernet\">"
				+ "<cmd>printf %s\\n adapterID:eth0 dhcp:static ip:10.0.0.5"
				+ " adapterID:eth1 dhcp:dhcp ip:10.0.0.6 subnet:255.255.255.0 gateway:10.0.0.1</cmd>"
				+ "<response><param id=\"adapterID\">^adapterID:(\\S+)</param><param id=\"dhcp\" valueIndicator=\"dhcp\">^dhcp:(\\S+)</param>"
				+ "<param id=\"ip\">^ip:(\\S+)</param><param id=\"subnet\">^subnet:(\\S+)</param><param id=\"gateway\">^gateway:(\\S+)</param></response>"
				+ "</action></actions></system>";
		Files.write(new File(home, "test_commands.xml").toPath(), xml.getBytes("UTF-8"));
		String oldHome = System.setProperty("eclipse.home.location", home.toURI().toString());
		System.setProperty("sysfile", "test_commands.xml");
		TestSystem sys = new TestSystem();
		try {
			EthernetSettings settings = sys.getEthernetSettings();
			assertEquals("eth1", settings.getAdapterID());
			assertEquals("10.0.0.6", settings.getIp());
			assertEquals("10.0.0.1", settings.getGateway());
			assertTrue(settings.isDhcp());
		} finally {
			sys.close();
			System.clearProperty("sysfile");
			if (oldHome != null) System.setProperty("eclipse.home.location", oldHome);
			else System.clearProperty("eclipse.home.location");
		}
	}
}
