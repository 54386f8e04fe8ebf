/*
 * Drives a TestSystem against a commands XML file written into a fresh temporary home directory.
 * system() writes the actions and points the eclipse.home.location and sysfile properties at that
 * file before building the system, so it must run before any sys call. restore() closes the system
 * and puts both properties back. script() adds shell scripts to the same directory, for actions
 * whose command must leave evidence behind or produce awkward output.
 */
package com.tallarix.rice.dashboardsuite.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * An action of system_commands.xml run through an AbstractDashBoardSystem, its output rows
 * parsed by CommandParser.
 */
public class DeviceSystemServiceTest {

	/**
	 * Every device-specific hook is left empty, so only the command handling inherited from
	 * AbstractDashBoardSystem runs; getDeviceHardwareId answers null.
	 */
	static class TestSystem extends AbstractDashBoardSystem {
		public void refreshDashBoardSystemDevice() {}
		public String getDeviceHardwareId() { return null; }
		public void initTimeout(int timeout) {}
		public void setTimeout(int timeout) {}
		public void setTimeoutListener(ISystemTimeOutListener l) {}
	}

	private File home;
	private TestSystem sys;
	/**
	 * Holds the value eclipse.home.location had before system() replaced it, or null when it was
	 * unset; restore() clears the property on null instead of setting it.
	 */
	private String oldHome;

	@Before
	public void makeHome() throws Exception {
		home = Files.createTempDirectory("dbsys").toFile();
	}

	/**
	 * A system that reads the given actions from a commands file in the home directory.
	 */
	private TestSystem system(String actions) throws Exception {
		// The actions are inserted unescaped, so callers pass well-formed XML with their own
		// escaping.
		String xml = "<system><actions>" + actions + "</actions></system>";
		Files.write(new File(home, "test_commands.xml").toPath(), xml.getBytes("UTF-8"));
		// setProperty returns the previous value, which is kept for restore(); both properties are
		// set before the constructor is called.
		oldHome = System.setProperty("eclipse.home.location", home.toURI().toString());
		System.setProperty("sysfile", "test_commands.xml");
		return sys = new TestSystem();
	}

	/**
	 * A shell script in the home directory, run as "sh path".
	 */
	private String script(String name, String text) throws Exception {
		File f = new File(home, name);
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		// Running the file through sh means it needs no execute permission.
		return "sh " + f.getPath();
	}

	@After
	public void restore() {
		// sys is still null when a test fails before system() returns, and close is skipped then.
		if (sys != null) sys.close();
		System.clearProperty("sysfile");
		if (oldHome != null) System.setProperty("eclipse.home.location", oldHome);
		else System.clearProperty("eclipse.home.location");
	}

	/**
	 * printf %s\n repeats its format for each argument, so the command prints eight lines, one
	 * item each. The asserts expect eth1 with its ip and gateway, and isDhcp true where the
	 * captured value dhcp equals the param's valueIndicator.
	 */
	@Test
	public void ethernetSettingsFromSeveralOutputRows() throws Exception {
		// two adapters, one item per line; only the second one is complete
		system("<action id=\"getethernet\">"
				+ "<cmd>printf %s\\n adapterID:eth0 dhcp:static ip:10.0.0.5"
				+ " adapterID:eth1 dhcp:dhcp ip:10.0.0.6 subnet:255.255.255.0 gateway:10.0.0.1</cmd>"
				+ "<response><param id=\"adapterID\">^adapterID:(\\S+)</param><param id=\"dhcp\" valueIndicator=\"dhcp\">^dhcp:(\\S+)</param>"
				+ "<param id=\"ip\">^ip:(\\S+)</param><param id=\"subnet\">^subnet:(\\S+)</param><param id=\"gateway\">^gateway:(\\S+)</param></response>"
				+ "</action>");
		EthernetSettings settings = sys.getEthernetSettings();
		assertEquals("eth1", settings.getAdapterID());
		assertEquals("10.0.0.6", settings.getIp());
		assertEquals("10.0.0.1", settings.getGateway());
		assertTrue(settings.isDhcp());
	}

	@Test
	public void ethernetSettingsAppliedInParamOrderWhateverTheListing() throws Exception {
		// The script writes its arguments, joined by spaces, to a file named args beside itself,
		// so the order the system passed them in can be read back.
		String cmd = script("set.sh", "echo \"$@\" > \"$(dirname \"$0\")/args\"\n");
		system("<action id=\"setethernet\"><cmd>" + cmd + "</cmd>"
				+ "<param id=\"gateway\" order=\"3\"/><param id=\"adapterID\" order=\"1\"/><param id=\"ip\" order=\"2\"/>"
				+ "</action>");
		EthernetSettings settings = new EthernetSettings("eth0");
		settings.setIp("10.0.0.5");
		settings.setGateway("10.0.0.1");
		sys.applyEthernetSettings(settings);
		assertEquals("eth0 10.0.0.5 10.0.0.1", new String(Files.readAllBytes(new File(home, "args").toPath())).trim());
	}

	/**
	 * The timeout turns a hang on an unread, full stderr pipe into a test failure.
	 */
	@Test(timeout = 10000)
	public void commandThatWritesMuchToStderrStillAnswers() throws Exception {
		// more than a pipe holds, on one line, before the answer
		String cmd = script("name.sh", "head -c 100000 /dev/zero | tr '\\0' x >&2\necho Frame\n");
		system("<action id=\"getdevicename\"><cmd>" + cmd + "</cmd></action>");
		assertEquals("Frame", sys.getDeviceName());
	}
}
