/*
 * Contract for nodes built from an XML element, adding or returning a child per child element.
 */
package com.tallarix.rice.dashboardsuite.tree.xmlbased;

import com.tallarix.rice.dashboardsuite.tree.TreeObject;

import org.w3c.dom.Element;

public interface IAcceptsXMLChildren {

	public boolean initFromXML(Element parent);
	public TreeObject addOrGetChild(Element childElement);
}
