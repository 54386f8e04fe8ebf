package com.tallarix.rice.dashboardsuite.help;

/**
 * Allows a class to declare itself a provider for help context.
 * 
 */
public interface IHelpProvider {

	/**
	 * Get the Eclipse help context ID provided by this object, as 
	 * defined in the HelpContextRegistry. 
	 * 
	 * Help Context IDs can be defined programmatically, using a HelpContextRegistry.
	 * 
	 * @return The context ID string to be used with the help contexts registry.
	 * 
	 * @see HelpContextRegistry
	 */
	public String getContextID();
}
