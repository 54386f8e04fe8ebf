package com.tallarix.rice.dashboardsuite.system.xmljaxb.beans;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * XML Bean
 *
 */

/**
 * <p>
 * Java class for commandType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "commandType", propOrder = { "value" })
public class CommandType {

	// With @XmlValue the command string is the element's text content. The "value" in propOrder
	// names no child element.
	@XmlValue
	private String value;
	// This defaults to true for new beans and stays true when the attribute is absent on
	// unmarshal. The attribute name is itemPerLine, while ResponseType uses anItemPerLine.
	@XmlAttribute(name = "itemPerLine")
	private Boolean itemPerLine = true;

	/**
	 * Gets the value of the value property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getValue() {
		return value;
	}

	/**
	 * Sets the value of the value property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Gets the value of the itemPerLine property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isItemPerLine() {
		return itemPerLine;
	}

	/**
	 * Sets the value of the itemPerLine property.
	 * 
	 * @param value
	 *            allowed object is {@link Boolean }
	 * 
	 */
	public void setItemPerLine(Boolean value) {
		this.itemPerLine = value;
	}

}
