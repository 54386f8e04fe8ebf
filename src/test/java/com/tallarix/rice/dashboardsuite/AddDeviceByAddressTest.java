package com.tallarix.rice.dashboardsuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.tallarix.common.connection.manual.DeviceStandIn;
import com.tallarix.common.connection.manual.ManualAttributeLookup;
import com.tallarix.rice.dashboardsuite.wizards.ManualConnectionWizardPage;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

/**
 * J3: the "Manually Detect Device" page checks the address and asks the device there for its
 * attributes.
 */
public class AddDeviceByAddressTest {

	@Test
	public void detectsTheDeviceAtAValidAddress() throws Exception {
		final File file = File.createTempFile("device", ".properties");
		file.deleteOnExit();
		FileWriter w = new FileWriter(file);
		w.write("node-id=j3-dev\nnode-name=Frame Three\n");
		w.close();
		ServerSocket s = new ServerSocket(0);
		s.close();
		final String port = Integer.toString(s.getLocalPort());
		Thread device = new Thread(() -> {
			try {
				DeviceStandIn.main(new String[] { file.getPath(), port });
			} catch (Exception e) {
			}
		});
		device.setDaemon(true);
		device.start();
		for (int i = 0; i < 50 && ManualAttributeLookup.lookup("127.0.0.1:" + port) == null; i++) {
			Thread.sleep(100);
		}

		Shell shell = TreeTestSupport.shell();
		ManualConnectionWizardPage page = new ManualConnectionWizardPage();
		page.createControl(shell);
		Composite c = (Composite) page.getControl();
		Text address = (Text) c.getChildren()[1];
		Button detect = (Button) c.getChildren()[2];
		address.setText("bad host!");
		assertFalse(detect.isEnabled());
		assertNotNull(page.getErrorMessage());
		address.setText("127.0.0.1:" + port);
		assertTrue(detect.isEnabled());

		detect.notifyListeners(SWT.Selection, null);
		for (int i = 0; i < 50 && !page.isPageComplete(); i++) {
			TreeTestSupport.runPending();
			Thread.sleep(20);
		}
		assertTrue(page.isPageComplete());
		assertEquals("Frame Three", page.getAutoDetectedSettings().getSetting("node-name"));
		assertEquals(4, ((Table) c.getChildren()[3]).getItemCount());
		shell.dispose();
	}
}
