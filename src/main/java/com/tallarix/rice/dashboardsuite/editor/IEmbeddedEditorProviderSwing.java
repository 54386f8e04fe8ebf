/*
 * Turns a DOM element into Swing components for an embedded editor.
 */
package com.tallarix.rice.dashboardsuite.editor;

import java.awt.Component;

import org.w3c.dom.Element;

public interface IEmbeddedEditorProviderSwing extends IEmbeddedEditorProvider {

	public Component[] createContents(Element content);
	
}
