/*
 * Runs the refresh action three times, with the discovery property pointing at a different address
 * each time, and checks the product tree root. The action reaches the root through the Activator's
 * tree manager. That manager is built without running its start, then given a root, a mutex, an
 * element factory and the stopSaving flag by reflection, and set on the Activator. The finally
 * block clears the property and detaches the manager, so later tests see neither.
 */
package com.tallarix.rice.dashboardsuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.tallarix.common.connection.ConnectionManager;
import com.tallarix.rice.dashboardsuite.actions.RefreshTreeAction;
import com.tallarix.rice.dashboardsuite.tree.CSTreeObjectElementFactory;
import com.tallarix.rice.dashboardsuite.tree.ProductTreeManager;
import com.tallarix.rice.dashboardsuite.tree.ProductTreeRoot;
import com.tallarix.rice.dashboardsuite.tree.TreeObject;

import org.eclipse.swt.widgets.Display;
import org.junit.Test;

/**
 * "Refresh" adds the devices found at the discovery addresses to the tree root; a device found
 * again updates its node, one that no longer answers stays.
 */
public class AutoDetectDevicesTest {

	@Test
	public void refreshPutsDiscoveredDevicesIntoTheTree() throws Exception {
		Display.getDefault();
		TestSupport.prefs();
		TestSupport.registry(null, null);
		// the manager's state without its start (which needs the workbench and the bundle); no saving
		ProductTreeManager manager = TreeTestSupport.allocate(ProductTreeManager.class);
		ProductTreeRoot root = new ProductTreeRoot(null, false);
		TreeTestSupport.set(ProductTreeManager.class, manager, "productTreeRoot", root);
		TreeTestSupport.set(ProductTreeManager.class, manager, "networkRefreshMutex", new Object());
		TreeTestSupport.set(ProductTreeManager.class, manager, "extensionTreeFactory", new CSTreeObjectElementFactory());
		TreeTestSupport.set(ProductTreeManager.class, manager, "stopSaving", true);
		TreeTestSupport.set(Activator.class, Activator.getDefault(), "productTreeManager", manager);
		RefreshTreeAction refresh = new RefreshTreeAction();
		try {
			System.setProperty(ConnectionManager.PROP_DISCOVERY, AddDeviceByAddressTest.device("node-id=dev-5\nnode-name=Frame Five\n"));
			refresh.run(null);
			TreeObject device = root.getChildren()[0];
			assertEquals("Frame Five", device.getDisplayName());
			System.setProperty(ConnectionManager.PROP_DISCOVERY, AddDeviceByAddressTest.device("node-id=dev-5\nnode-name=Frame 5\n"));
			refresh.run(null);
			// This third address is expected to answer with no device. The asserts below show that
			// the node found earlier is kept rather than removed.
			System.setProperty(ConnectionManager.PROP_DISCOVERY, "127.0.0.1:" + AddDeviceByAddressTest.freePort());
			refresh.run(null);
			assertEquals(1, root.getChildren().length);
			// Same object as after the first run, so the second discovery of node id dev-5 updated
			// the existing node, to the name "Frame 5", instead of adding a second child.
			assertSame(device, root.getChildren()[0]);
			assertEquals("Frame 5", device.getDisplayName());
		} finally {
			System.clearProperty(ConnectionManager.PROP_DISCOVERY);
			TreeTestSupport.set(Activator.class, Activator.getDefault(), "productTreeManager", null);
		}
	}
}
