package com.tallarix.rice.dashboardsuite.tree;

import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * ConfigDumpUtils calls dumpToElement only when isXmlDumpEnabled is true, and it skips a null
 * result.
 */
public interface IConfigDumpObject {

	/**
	 * If this object supports XML config dump and it is enabled for this object.
	 * 
	 * @return true if enabled
	 */
	public boolean isXmlDumpEnabled();

	/**
	 * Creates an XML Element with the XML contents to dump
	 * 
	 * @param document
	 *            the XML document
	 * @param dumpData
	 *            collects specific data such as auxiliary resources
	 * @return the element to dump, incl children if applicable
	 */
	public Element dumpToElement(Document document, Collection<Object> dumpData);
}
