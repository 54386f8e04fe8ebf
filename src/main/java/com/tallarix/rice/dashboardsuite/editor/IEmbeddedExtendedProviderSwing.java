package com.tallarix.rice.dashboardsuite.editor;

import java.awt.Component;

import org.w3c.dom.Element;

/**
 * Not a subtype of IEmbeddedEditorProvider, so it is implemented alongside a provider rather than
 * in place of one.
 */
public interface IEmbeddedExtendedProviderSwing {

	/**
	 * called when using the wizard feature of displaying only a portion of a dashboard
	 */
	public Component[]createWizardContents(Element element);
}
