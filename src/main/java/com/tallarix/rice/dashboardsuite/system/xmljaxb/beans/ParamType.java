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
 * Java class for paramType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "paramType", propOrder = { "value" })
public class ParamType {

	// The element's text content becomes value. The attributes below are separate fields.
	@XmlValue
	private String value;
	@XmlAttribute(name = "id")
	private String id;
	// order is a boxed Integer and stays null when the attribute is missing. Compare or unbox it
	// only after a null check.
	@XmlAttribute(name = "order")
	private Integer order;
	// Attribute names are case-sensitive, so the XML must spell valueIndicator with exactly this
	// camel case to bind.
	@XmlAttribute(name = "valueIndicator")
	private String valueIndicator;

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
	 * Gets the value of the id property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getId() {
		return id;
	}

	/**
	 * Sets the value of the id property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setId(String value) {
		this.id = value;
	}

	/**
	 * Gets the value of the order property.
	 * 
	 * @return possible object is {@link Integer }
	 * 
	 */
	public Integer getOrder() {
		return order;
	}

	/**
	 * Sets the value of the order property.
	 * 
	 * @param value
	 *            allowed object is {@link Integer }
	 * 
	 */
	public void setOrder(Integer value) {
		this.order = value;
	}

	/**
	 * Gets the value of the valueIndicator property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getValueIndicator() {
		return valueIndicator;
	}

	/**
	 * Sets the value of the valueIndicator property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setValueIndicator(String value) {
		this.valueIndicator = value;
	}

}
