/*
 * Drives ManualConnectionWizardPage on a real SWT shell: it types an address into the page,
 * presses its detect button and pumps the event loop until the page reacts. One test serves
 * attributes from a temporary properties file through DeviceStandIn on a loopback port; the other
 * uses a port where nothing listens and catches the dialog that opens. Controls are found by child
 * index, which assumes the text field is child 1, the button child 2 and the attribute table child
 * 3.
 */
package com.tallarix.rice.dashboardsuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.tallarix.common.connection.manual.DeviceStandIn;
import com.tallarix.common.connection.manual.ManualAttributeLookup;
import com.tallarix.rice.dashboardsuite.wizards.ManualConnectionWizardPage;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Test;

/**
 * The "Manually Detect Device" page checks the address and asks the device there for its
 * attributes.
 */
public class AddDeviceByAddressTest {

	/**
	 * JUnit builds a new instance for each test, so every test gets its own shell and page;
	 * tearDown disposes the shell.
	 */
	private Shell shell = TreeTestSupport.shell();
	private ManualConnectionWizardPage page = new ManualConnectionWizardPage();

	@After
	public void tearDown() {
		shell.dispose();
	}

	/** A loopback port where nothing answers. */
	static String freePort() throws Exception {
		// Port 0 lets the operating system choose a free port. Closing the socket right away
		// leaves nothing listening there, and getLocalPort still reports the number after close.
		ServerSocket s = new ServerSocket(0);
		s.close();
		return Integer.toString(s.getLocalPort());
	}

	/** Starts a device stand-in answering with the given attributes; returns its address. */
	static String device(String attributes) throws Exception {
		final File file = File.createTempFile("device", ".properties");
		file.deleteOnExit();
		Files.write(file.toPath(), attributes.getBytes("UTF-8"));
		final String port = freePort();
		// The daemon thread keeps the server from holding the JVM open after the tests; any
		// exception from it is dropped.
		Thread device = new Thread(() -> {
			try {
				DeviceStandIn.main(new String[] { file.getPath(), port });
			} catch (Exception e) {
			}
		});
		device.setDaemon(true);
		device.start();
		// Polls at most 50 times, 100 ms apart (about 5 seconds), until a lookup at the address
		// answers; the address is returned even if none did.
		for (int i = 0; i < 50 && ManualAttributeLookup.lookup("127.0.0.1:" + port) == null; i++) {
			Thread.sleep(100);
		}
		return "127.0.0.1:" + port;
	}

	@Test
	public void detectsTheDeviceAtAValidAddress() throws Exception {
		String address = device("node-id=dev-3\nnode-name=Frame Three\n");
		page.createControl(shell);
		Composite c = (Composite) page.getControl();
		Text text = (Text) c.getChildren()[1];
		Button detect = (Button) c.getChildren()[2];
		// An invalid host must disable detection and set an error message before a valid address
		// re-enables it.
		text.setText("bad host!");
		assertFalse(detect.isEnabled());
		assertNotNull(page.getErrorMessage());
		text.setText(address);
		assertTrue(detect.isEnabled());

		// Firing the selection event directly presses the button. The loop then runs pending UI
		// work for at most 50 × 20 ms while the page completes.
		detect.notifyListeners(SWT.Selection, null);
		for (int i = 0; i < 50 && !page.isPageComplete(); i++) {
			TreeTestSupport.runPending();
			Thread.sleep(20);
		}
		assertTrue(page.isPageComplete());
		assertEquals("Frame Three", page.getAutoDetectedSettings().getSetting("node-name"));
		assertEquals(4, ((Table) c.getChildren()[3]).getItemCount());
	}

	@Test
	public void warnsWhenNothingAnswers() throws Exception {
		page.createControl(shell);
		Composite c = (Composite) page.getControl();
		((Text) c.getChildren()[1]).setText("127.0.0.1:" + freePort());
		final String[] dialog = new String[1];
		// A modal dialog would block the test, so this timer looks every 50 ms for a shell titled
		// Warning or Error, records its title and closes it. It re-arms itself until the test
		// shell is disposed.
		Display.getCurrent().timerExec(50, new Runnable() {
			public void run() {
				for (Shell s : Display.getCurrent().getShells()) {
					if (s.getText().matches("Warning|Error")) {
						dialog[0] = s.getText();
						s.close();
						return;
					}
				}
				if (!shell.isDisposed()) Display.getCurrent().timerExec(50, this);
			}
		});
		c.getChildren()[2].notifyListeners(SWT.Selection, null);
		// Waits at most 250 × 20 ms (5 seconds) for the dialog to be seen.
		for (int i = 0; i < 250 && dialog[0] == null; i++) {
			TreeTestSupport.runPending();
			Thread.sleep(20);
		}
		assertEquals("Warning", dialog[0]);
		// Runs the work queued after the dialog closed, so the page has settled before its
		// completion is checked.
		TreeTestSupport.runPending();
		assertFalse(page.isPageComplete());
	}
}
