package com.tallarix.rice.dashboardsuite.system.xmljaxb.beans;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * XML Bean
 *
 */

/**
 * <p>
 * Java class for systemType complex type.
 * 
 */
@XmlRootElement(name = "system")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "systemType", propOrder = { "actions" })
public class SystemType {

	// This maps the child of the system root element. Without schema validation a missing actions
	// element leaves this null, so callers must check.
	@XmlElement(required = true)
	private ActionsType actions;

	/**
	 * Gets the value of the actions property.
	 * 
	 * @return possible object is {@link ActionsType }
	 * 
	 */
	public ActionsType getActions() {
		return actions;
	}

	/**
	 * Sets the value of the actions property.
	 * 
	 * @param value
	 *            allowed object is {@link ActionsType }
	 * 
	 */
	public void setActions(ActionsType value) {
		this.actions = value;
	}

}
