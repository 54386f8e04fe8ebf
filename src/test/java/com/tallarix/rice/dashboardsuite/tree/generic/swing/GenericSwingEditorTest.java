package com.tallarix.rice.dashboardsuite.tree.generic.swing;

import static org.junit.Assert.assertEquals;

import java.io.File;

import javax.swing.JLabel;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * J25: the editor a GenericSwingTreeObject asks for is contributed as GenericSwingEditor and takes
 * the object's input.
 */
public class GenericSwingEditorTest {

	@Test
	public void treeObjectOpensInGenericSwingEditor() throws Exception {
		GenericSwingTreeObject obj = new GenericSwingTreeObject(new JLabel("panel"));
		String editorClass = null;
		NodeList editors = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("plugin.xml"))
				.getElementsByTagName("editor");
		for (int i = 0; i < editors.getLength(); i++) {
			if (((Element) editors.item(i)).getAttribute("id").equals(obj.getEditorID())) {
				editorClass = ((Element) editors.item(i)).getAttribute("class");
			}
		}
		assertEquals(GenericSwingEditor.class.getName(), editorClass);
		new GenericSwingEditor().init(null, obj.getEditorInput());
	}
}
