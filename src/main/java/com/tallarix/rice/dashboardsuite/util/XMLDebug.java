package com.tallarix.rice.dashboardsuite.util;

import java.io.ByteArrayOutputStream;

import org.apache.xml.serialize.DOMSerializer;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XML11Serializer;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Element;

/**
 * Convenience class for printing XML elements human-readably.
 *
 */
public class XMLDebug {
	/**
	 * Serializes the given XML Element to an indented string.
	 * 
	 * @param element The element to serialize
	 * @return the serialized element, or null if serialization failed
	 */
	public static String sendXMLToString(Element element) {
		// Any failure, including a null element, is swallowed and results in null.
		try {
			ByteArrayOutputStream outStream = new ByteArrayOutputStream(); // Where it will be placed
			
			// The format starts from the element's owner document settings, and the calls below
			// override them.
			OutputFormat format = new OutputFormat(element.getOwnerDocument());
			format.setLineSeparator("\r\n"); // Windows-style newline
			
			format.setIndenting(true); // Turns on indenting
			
			format.setIndent(5); // Indent size
			
			format.setEncoding("UTF-8");
			format.setMediaType("text/xml"); // XML format, not HTML, XHTML, etc
			
			format.setOmitComments(true);
			format.setOmitXMLDeclaration(false);
			
			// Declares XML 1.1 to match XML11Serializer. Because the declaration is not omitted,
			// the output begins with it.
			format.setVersion("1.1");
			
			XMLSerializer writer = new XML11Serializer(outStream, format);
			DOMSerializer dom = writer.asDOMSerializer();
			
			dom.serialize(element); // Serialize the element
			
			// Decodes with the same UTF-8 set on the format above so that non-ASCII text comes back
			// unchanged.
			return new String(outStream.toByteArray(), "UTF-8");
		} catch(Exception ex) {
			// serialization failed
		}
		return null;
	}
}
