/*
 * Builds an embedded editor from a DOM element inside an SWT composite, failing with
 * PartInitException.
 */
package com.tallarix.rice.dashboardsuite.editor;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PartInitException;
import org.w3c.dom.Element;

public interface IEmbeddedEditorProviderSWT extends IEmbeddedEditorProvider {

	public IEmbeddedEditor createContents(Composite top, Element content) throws PartInitException;
}
