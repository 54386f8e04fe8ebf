package com.tallarix.rice.dashboardsuite.system.xmljaxb.beans;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * XML Bean
 *
 */

/**
 * <p>
 * Java class for responseType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "responseType", propOrder = { "param" })
public class ResponseType {

	// required = true only affects a schema. When no param elements are present, getParam still
	// returns an empty list.
	@XmlElement(required = true)
	private List<ParamType> param;
	// This has no default and is null when the attribute is absent, unlike
	// CommandType.itemPerLine, which starts as true.
	@XmlAttribute(name = "anItemPerLine")
	private Boolean anItemPerLine;

	/**
	 * Gets the value of the param property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the param property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getParam().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link ParamType
	 * }
	 * 
	 * 
	 */
	public List<ParamType> getParam() {
		// The list is created on first access and is never null. It is the live list held by this
		// bean.
		if (param == null) {
			param = new ArrayList<>();
		}
		return this.param;
	}

	/**
	 * Gets the value of the anItemPerLine property.
	 * 
	 * @return possible object is {@link Boolean }
	 * 
	 */
	public Boolean isAnItemPerLine() {
		return anItemPerLine;
	}

	/**
	 * Sets the value of the anItemPerLine property.
	 * 
	 * @param value
	 *            allowed object is {@link Boolean }
	 * 
	 */
	public void setAnItemPerLine(Boolean value) {
		this.anItemPerLine = value;
	}

}
