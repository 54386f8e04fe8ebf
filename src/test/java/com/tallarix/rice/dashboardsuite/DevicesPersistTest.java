/*
 * Checks that a device of no known type survives a save and restore of the product tree root, and
 * that the root finds nodes by id and passes on connection changes. The first test builds the node
 * through CSTreeObjectElementFactory, connects it and writes the root to an XMLMemento. It then
 * closes the node and restores from that XML with element factories on. The second test adds an
 * alias through the identifiable-object registry and listens on the root for the connection event.
 */
package com.tallarix.rice.dashboardsuite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.tallarix.common.connection.ConnectionSettings;
import com.tallarix.rice.dashboardsuite.identifiable.IIdentifiableObject;
import com.tallarix.rice.dashboardsuite.identifiable.IIdentifiableObjectListener;
import com.tallarix.rice.dashboardsuite.identifiable.IdentifiableObjectRegistryFactory;
import com.tallarix.rice.dashboardsuite.tree.CSTreeObjectElementFactory;
import com.tallarix.rice.dashboardsuite.tree.ProductTreeRoot;
import com.tallarix.rice.dashboardsuite.tree.TreeObject;
import com.tallarix.rice.dashboardsuite.unknown.UnknownProductNode;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.XMLMemento;
import org.junit.Before;
import org.junit.Test;

/**
 * A device of no known type is saved with the tree root and restored through its element
 * factory; the root finds nodes by id and reports its connection state.
 */
public class DevicesPersistTest {

	@Before
	public void setUp() throws Exception {
		Display.getDefault();
		TestSupport.registry(null, null);
	}

	@Test
	public void unknownDeviceIsSavedAndRestored() throws Exception {
		ConnectionSettings cs = new ConnectionSettings();
		cs.setPersistentSetting("node-id", "persist-dev");
		cs.setPersistentSetting("address", "127.0.0.1:7001");
		TreeObject node = new CSTreeObjectElementFactory().createTreeElement(cs);
		// With no name setting, the display name comes from the address setting.
		assertEquals("127.0.0.1:7001", node.getDisplayName());
		ProductTreeRoot root = new ProductTreeRoot(null, false);
		root.addChild(node);
		((UnknownProductNode) node).connect();
		XMLMemento memento = XMLMemento.createWriteRoot("ConnectionSettingsTree");
		root.saveState(memento);
		StringWriter xml = new StringWriter();
		memento.save(xml);
		((UnknownProductNode) node).close();
		// After close the root has no children, so the child found after restore cannot be the
		// original node.
		assertFalse(root.hasChildren());

		// Element factories are on only around restoreState and switched off in finally, even when
		// restore throws.
		AdvancedTreeViewTest.elementFactories(true);
		try {
			root.restoreState(XMLMemento.createReadRoot(new StringReader(xml.toString())));
		} finally {
			AdvancedTreeViewTest.elementFactories(false);
		}
		UnknownProductNode restored = (UnknownProductNode) root.getChildren()[0];
		assertTrue(restored.getConnectionSettings().getHasSameSettings(cs));
		// The node was connected when saved, and the restored node reports connected too.
		assertTrue(restored.isConnected());
		assertSame(restored, root.nodeWithIDPresent("persist-dev"));
	}

	@Test
	public void rootFindsNodesByIdAndReportsItsConnection() throws Exception {
		ConnectionSettings cs = new ConnectionSettings();
		cs.setPersistentSetting("node-id", "persist-other");
		final UnknownProductNode node = new UnknownProductNode(cs);
		ProductTreeRoot root = new ProductTreeRoot(null, false);
		root.addChild(node);
		IdentifiableObjectRegistryFactory.getIdentifiableObjectRegistry().addIdentifiableObject(new IIdentifiableObject() {
			public String getPrimaryIdentifier() { return "persist-alias"; }
			public String[] getSecondaryIdentifiers() { return null; }
			public Object getObject() { return node; }
			public void addIdentifiableObjectListener(IIdentifiableObjectListener listener) {}
			public void removeIdentifiableObjectListener(IIdentifiableObjectListener listener) {}
			public String getDescription() { return null; }
		});
		// "persist-alias" is not the node's node-id, so this lookup has to go through the
		// identifiable-object registry.
		assertSame(node, root.nodeWithIDPresent("persist-alias"));

		final List<PropertyChangeEvent> events = new ArrayList<PropertyChangeEvent>();
		root.addPropertyChangeListener(e -> events.add(e));
		node.connect();
		assertEquals("connectionState", events.get(0).getProperty());
		assertEquals(Boolean.FALSE, events.get(0).getOldValue());
		// The first event is connectionState going from FALSE to TRUE, so the root passes on the
		// node's change with Boolean old and new values.
		assertEquals(Boolean.TRUE, events.get(0).getNewValue());
		node.close();
	}
}
