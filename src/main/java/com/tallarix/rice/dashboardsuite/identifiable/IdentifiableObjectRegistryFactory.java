package com.tallarix.rice.dashboardsuite.identifiable;

/**
 * Class IdentifiableObjectRegistryFactory is a factory which supplies the registry for IIdentifiableObject instances.
 */
public class IdentifiableObjectRegistryFactory {
	
	/**
	 * This is created when the class loads. Every caller shares this one registry.
	 */
	private static IdentifiableObjectRegistry defaultRegistry = new IdentifiableObjectRegistry();
	
	/**
	 * Gets the default identifiable object registry
	 *
	 * @return IdentifiableObjectRegistry the default identifiable object registry
	 */
	public static IdentifiableObjectRegistry getIdentifiableObjectRegistry() {
		return defaultRegistry;
	}
}
