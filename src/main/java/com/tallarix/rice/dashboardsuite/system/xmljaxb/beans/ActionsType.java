package com.tallarix.rice.dashboardsuite.system.xmljaxb.beans;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * XML Bean
 *
 */

/**
 * <p>
 * Java class for actionsType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "actionsType", propOrder = { "action" })
public class ActionsType {

	// required = true marks the element as mandatory in a schema. Without schema validation, a
	// document with no action elements just leaves the list empty.
	@XmlElement(required = true)
	private List<ActionType> action;

	/**
	 * Gets the value of the action property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the action property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getAction().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link ActionType }
	 * 
	 * 
	 */
	public List<ActionType> getAction() {
		// The list is created on first access, so the result is never null. Changes to it are
		// changes to this bean.
		if (action == null) {
			action = new ArrayList<>();
		}
		return this.action;
	}

}
