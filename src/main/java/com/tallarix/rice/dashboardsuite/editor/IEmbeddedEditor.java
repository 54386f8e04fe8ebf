/*
 * An editor embedded in another view, which saves into a DOM element and can be closed.
 */
package com.tallarix.rice.dashboardsuite.editor;

import org.w3c.dom.Element;

public interface IEmbeddedEditor {
	public void saveState(Element element);
	
	public void close();
}
