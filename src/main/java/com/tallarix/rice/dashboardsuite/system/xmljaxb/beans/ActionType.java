package com.tallarix.rice.dashboardsuite.system.xmljaxb.beans;

import com.tallarix.rice.dashboardsuite.system.IIdentifiable;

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
 * Java class for actionType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "actionType", propOrder = { "description", "_default", "cmd", "response", "param" })
public class ActionType {

	private String description;
	// The field is named _default because default is a Java keyword. propOrder lists field names,
	// so it says "_default" while the XML element stays "default".
	@XmlElement(name = "default")
	private String _default;
	private CommandType cmd;
	private ResponseType response;
	private List<ParamType> param;
	// id, type and requiresreboot are attributes. The other fields are child elements in propOrder
	// sequence.
	@XmlAttribute(name = "id")
	private String id;
	@XmlAttribute(name = "type")
	private TheActionType type;
	// This is a boxed Boolean, null when the attribute is absent, so unboxing isRequiresReboot
	// needs a null check.
	@XmlAttribute(name = "requiresreboot")
	private Boolean requiresReboot;

	// Each constant carries a lowercase string id. toString returns that id rather than the
	// constant name, so GET_ETHERNET prints as "getethernet". Renaming a constant leaves its id
	// unchanged, but editing an id string changes what getId and toString report.
	public static enum ACTION_ID implements IIdentifiable {

		GET_ETHERNET("getethernet"), SET_ETHERNET("setethernet"), REBOOT("reboot"), GET_SERIAL_NUMBER("getserial"), GET_FIRMWARE_VERSION("getfirmwareversion"), HTTP_PORT(
				"httpport"), CUSTOM_PANEL_PATH("custompanel"), SERVICE_PANEL_PATH("servicepanel"), EXIT_ENABLED("exitenabled"), DHCP_ENABLED("dhcpenabled"), GET_LCD_BRIGHTNESS(
				"getlcdbrightness"), SET_LCD_BRIGHTNESS("setlcdbrightness"), SET_SPEAKER_LEVEL("setspeakerlevel"), GET_SPEAKER_LEVEL("getspeakerlevel"), SET_SPEAKER_MUTE(
				"setspeakermute"), GET_SPEAKER_MUTE("getspeakermute"), GET_SPEAKER_ENABLED("getspeakerenabled"), RUN_CALIBRATION("runcalibration"), UPGRADE_PATH("upgrade"), UPGRADE_URL(
				"upgradeurl"), DEVICE_ID("deviceid"), SET_DEVICE_NAME("setdevicename"), GET_DEVICE_NAME("getdevicename"), GET_DEVICE_TYPE("getdevicetype");

		private String id;

		private ACTION_ID(String id) {
			this.id = id;
		}

		@Override
		public String getId() {
			return id;
		}

		@Override
		public String toString() {
			return id;
		}
	}

	/**
	 * Gets the value of the description property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Sets the value of the description property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setDescription(String value) {
		this.description = value;
	}

	/**
	 * Gets the value of the default property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getDefault() {
		return _default;
	}

	/**
	 * Sets the value of the default property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setDefault(String value) {
		this._default = value;
	}

	/**
	 * Gets the value of the cmd property.
	 * 
	 * @return possible object is {@link CommandType }
	 * 
	 */
	public CommandType getCmd() {
		return cmd;
	}

	/**
	 * Sets the value of the cmd property.
	 * 
	 * @param value
	 *            allowed object is {@link CommandType }
	 * 
	 */
	public void setCmd(CommandType value) {
		this.cmd = value;
	}

	/**
	 * Gets the value of the response property.
	 * 
	 * @return possible object is {@link ResponseType }
	 * 
	 */
	public ResponseType getResponse() {
		return response;
	}

	/**
	 * Sets the value of the response property.
	 * 
	 * @param value
	 *            allowed object is {@link ResponseType }
	 * 
	 */
	public void setResponse(ResponseType value) {
		this.response = value;
	}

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
		// The list is created on first access, so an action without param elements gives an empty
		// list, never null. Edits to the returned list change this bean directly.
		if (param == null) {
			param = new ArrayList<>();
		}
		return this.param;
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
	 * Gets the value of the type property.
	 * 
	 * @return possible object is {@link TheActionType }
	 * 
	 */
	public TheActionType getType() {
		return type;
	}

	/**
	 * Sets the value of the type property.
	 * 
	 * @param value
	 *            allowed object is {@link TheActionType }
	 * 
	 */
	public void setType(TheActionType value) {
		this.type = value;
	}
	
	// Returns the boxed value, which is null when the attribute was not given.
	public Boolean isRequiresReboot() {
		return requiresReboot;
	}

	public void setRequiresReboot(Boolean requiresReboot) {
		this.requiresReboot = requiresReboot;
	}

}
