/*
 * Saves editor inputs into an XML memento, restores them through the element factory that
 * plugin.xml lists under each input's factory id, and compares the restored input with the
 * original. Other tests use IdentifiableObjectListenerManager to register, re-key and unregister
 * an object in the registry from IdentifiableObjectRegistryFactory. They check that a restored
 * IdentifiableObjectEditorInput finds its object by identifier, and that a duplicate of a restored
 * input keeps its extra persistable mementos.
 */
package com.tallarix.rice.dashboardsuite.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.tallarix.rice.dashboardsuite.identifiable.IIdentifiableObject;
import com.tallarix.rice.dashboardsuite.identifiable.IIdentifiableObjectListener;
import com.tallarix.rice.dashboardsuite.identifiable.IdentifiableObjectListenerManager;
import com.tallarix.rice.dashboardsuite.identifiable.IdentifiableObjectRegistry;
import com.tallarix.rice.dashboardsuite.identifiable.IdentifiableObjectRegistryFactory;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IElementFactory;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.XMLMemento;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Editor inputs saved to a memento and restored through the element factory that plugin.xml
 * contributes under their factory id; the identifiable-object registry.
 */
public class IdentifiableObjectsAndEditorInputsTest {

	/**
	 * The id field is mutable so a test can change it and announce the change through the manager,
	 * which is made for this object.
	 */
	static class Ident implements IIdentifiableObject {
		String id;
		IdentifiableObjectListenerManager manager;
		Ident(String id) { this.id = id; manager = new IdentifiableObjectListenerManager(this); }
		public String getPrimaryIdentifier() { return id; }
		public String[] getSecondaryIdentifiers() { return null; }
		public Object getObject() { return null; }
		public void addIdentifiableObjectListener(IIdentifiableObjectListener l) { manager.addListener(l); }
		public void removeIdentifiableObjectListener(IIdentifiableObjectListener l) { manager.removeListener(l); }
		public String getDescription() { return "Device " + id; }
	}

	/** Saves the input's state and restores it through the factory plugin.xml names for its id. */
	static Object saveAndRestore(IEditorInput input) throws Exception {
		// The state is written, turned into text and read back as a new memento, so the factory
		// sees only what survives XML serialisation.
		XMLMemento memento = XMLMemento.createWriteRoot("editor");
		input.getPersistable().saveState(memento);
		StringWriter writer = new StringWriter();
		memento.save(writer);
		// plugin.xml is read from the working directory and every factory element is scanned; the
		// first whose id equals the input's factory id is built with its no-argument constructor.
		NodeList factories = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("plugin.xml"))
				.getElementsByTagName("factory");
		for (int i = 0; i < factories.getLength(); i++) {
			Element factory = (Element) factories.item(i);
			if (factory.getAttribute("id").equals(input.getPersistable().getFactoryId())) {
				IElementFactory elementFactory = (IElementFactory) Class.forName(factory.getAttribute("class")).getDeclaredConstructor().newInstance();
				return elementFactory.createElement(XMLMemento.createReadRoot(new StringReader(writer.toString())));
			}
		}
		// An id with no factory in plugin.xml fails the test with that id in the message.
		throw new AssertionError("no element factory " + input.getPersistable().getFactoryId());
	}

	@Test
	public void fileInputRestored() throws Exception {
		File file = File.createTempFile("input", ".xml");
		FileEditorInput input = new FileEditorInput(file.toURI().toURL(), file.getPath());
		FileEditorInput restored = (FileEditorInput) saveAndRestore(input);
		// The restored input must equal the original and point to the same file.
		assertEquals(input, restored);
		assertEquals(file, restored.getFile());
	}

	@Test
	public void fileInputWithoutImageRestored() throws Exception {
		File file = File.createTempFile("input", ".xml");
		FileEditorInput input = new FileEditorInput();
		input.setFile(file);
		FileEditorInput restored = (FileEditorInput) saveAndRestore(input);
		assertEquals(input, restored);
	}

	@Test
	public void restoredInputFollowsItsObjectInTheRegistry() throws Exception {
		IdentifiableObjectRegistry registry = IdentifiableObjectRegistryFactory.getIdentifiableObjectRegistry();
		IdentifiableObjectEditorInput input = new IdentifiableObjectEditorInput("Device A", "dev-a", "default");
		IdentifiableObjectEditorInput restored = (IdentifiableObjectEditorInput) saveAndRestore(input);
		// No object with id dev-a is registered yet, so the restored input finds none; after
		// registration the same input returns the device, so the lookup happens when asked, not
		// when restored.
		assertNull(restored.getIdentifiableObject());

		Ident device = new Ident("dev-a");
		device.manager.registerObject();
		assertSame(device, restored.getIdentifiableObject());

		// Changing the id and firing the change re-keys the registry: the device is found under
		// dev-b and no longer under dev-a.
		device.id = "dev-b";
		device.manager.fireIdentifiersChanged(device);
		assertSame(device, registry.findIdentifiableObject("dev-b"));
		assertNull(registry.findIdentifiableObject("dev-a"));

		device.manager.unregisterObject();
		assertNull(registry.findIdentifiableObject("dev-b"));
	}

	@Test
	public void closedObjectWithoutPrimaryIdentifierLeavesTheRegistry() {
		IdentifiableObjectRegistry registry = IdentifiableObjectRegistryFactory.getIdentifiableObjectRegistry();
		// A null primary identifier is accepted as a key; after unregistering, the check only
		// requires that this device no longer answers the null lookup.
		Ident device = new Ident(null);
		device.manager.registerObject();
		assertSame(device, registry.findIdentifiableObject(null));
		device.manager.unregisterObject();
		assertNotSame(device, registry.findIdentifiableObject(null));
	}

	@Test
	public void duplicateOfRestoredInputKeepsItsAdditionalInfo() throws Exception {
		IdentifiableObjectEditorInput input = new IdentifiableObjectEditorInput("Device C", "dev-c", "default");
		// A memento registered as the layout persistable is saved with the input, must come back
		// after restore and is carried into the duplicate.
		XMLMemento layout = XMLMemento.createWriteRoot("layout");
		layout.putString("zoom", "150%");
		input.registerPersistable("layout", layout);
		IdentifiableObjectEditorInput restored = (IdentifiableObjectEditorInput) saveAndRestore(input);
		IdentifiableObjectEditorInput duplicate = restored.createDuplicate();
		assertEquals("150%", ((IMemento) duplicate.getPersistableElement("layout")).getString("zoom"));
	}
}
