package com.tallarix.rice.dashboardsuite.system.xmljaxb.beans;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface in the com.tallarix.rice.dashboardsuite.system.xmljaxb.beans
 * package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

	/**
	 * The namespace URI is empty, so only an unqualified system element matches this declaration.
	 */
	private final static QName _System_QNAME = new QName("", "system");

	/**
	 * Create a new ObjectFactory that can be used to create new instances of
	 * schema derived classes for package:
	 * com.tallarix.rice.dashboardsuite.system.xmljaxb.beans
	 * 
	 */
	public ObjectFactory() {
	}

	/**
	 * Create an instance of {@link SystemType }
	 * 
	 */
	public SystemType createSystemType() {
		// Each create method returns a new bean with every field unset. A JAXBContext built from
		// this package finds the bean classes through this registry.
		return new SystemType();
	}

	/**
	 * Create an instance of {@link ParamType }
	 * 
	 */
	public ParamType createParamType() {
		return new ParamType();
	}

	/**
	 * Create an instance of {@link ActionType }
	 * 
	 */
	public ActionType createActionType() {
		return new ActionType();
	}

	/**
	 * Create an instance of {@link CommandType }
	 * 
	 */
	public CommandType createCommandType() {
		return new CommandType();
	}

	/**
	 * Create an instance of {@link ResponseType }
	 * 
	 */
	public ResponseType createResponseType() {
		return new ResponseType();
	}

	/**
	 * Create an instance of {@link ActionsType }
	 * 
	 */
	public ActionsType createActionsType() {
		return new ActionsType();
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link SystemType }{@code >}
	 * 
	 */
	@XmlElementDecl(namespace = "", name = "system")
	public JAXBElement<SystemType> createSystem(SystemType value) {
		// Wraps a SystemType as a global system element because the scope is null. This lets it be
		// marshalled without relying on the class's @XmlRootElement.
		return new JAXBElement<>(_System_QNAME, SystemType.class, null, value);
	}

}
