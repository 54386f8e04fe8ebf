/*
 * Finds the editor id a GenericSwingTreeObject reports among the editor elements of plugin.xml,
 * read from the working directory, and checks the class contributed for it. It then initialises a
 * GenericSwingEditor by hand with a proxy site and the object's input. Last, it creates the
 * editor's control in a throwaway Shell and checks that the object's label ends up in the editor
 * frame's content pane.
 */
package com.tallarix.rice.dashboardsuite.tree.generic.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.lang.reflect.Proxy;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorSite;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The editor a GenericSwingTreeObject asks for is contributed as GenericSwingEditor, takes
 * its site and the object's input and embeds the object's Swing component.
 */
public class GenericSwingEditorTest {

	@Test
	public void treeObjectOpensInGenericSwingEditor() throws Exception {
		JLabel panel = new JLabel("panel");
		GenericSwingTreeObject obj = new GenericSwingTreeObject(panel);
		String editorClass = null;
		NodeList editors = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("plugin.xml"))
				.getElementsByTagName("editor");
		for (int i = 0; i < editors.getLength(); i++) {
			// If several editor elements share the id, the last one wins; if none matches,
			// editorClass stays null and the assert fails.
			if (((Element) editors.item(i)).getAttribute("id").equals(obj.getEditorID())) {
				editorClass = ((Element) editors.item(i)).getAttribute("class");
			}
		}
		assertEquals(GenericSwingEditor.class.getName(), editorClass);
		GenericSwingEditor editor = new GenericSwingEditor();
		// Every site method returns null; the test only checks that init keeps this same object.
		IEditorSite site = (IEditorSite) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IEditorSite.class }, (p, m, a) -> null);
		editor.init(site, obj.getEditorInput());
		assertSame(site, editor.getEditorSite());
		assertSame(obj.getEditorInput(), editor.getEditorInput());
		Shell shell = new Shell(Display.getDefault());
		try {
			editor.createPartControl(shell);
			// Draining SWT events and then waiting on an empty Swing task lets the embedding work
			// queued on both UI threads finish before the label's parent is checked.
			while (Display.getCurrent().readAndDispatch()) {
			}
			SwingUtilities.invokeAndWait(() -> {});
			assertSame(editor.getFrame().getContentPane(), panel.getParent());
		} finally {
			shell.dispose();
		}
	}
}
