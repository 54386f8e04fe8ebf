package com.tallarix.rice.dashboardsuite.help.internal;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.help.IContext;
import org.eclipse.help.IHelpResource;

/**
 * This registry provides the location to register and lookup
 * IContext items. It provides an alternative to using the 
 * "contexts" file for the creation of contexts, although both
 * options will be able to be used.
 * 
 */
public class HelpContextRegistry {
	
	/** Singleton instance */
	private static HelpContextRegistry instance;
	
	/** internal Registry */
	private Map<String, IContext> registry;
	
	/**
	 * Get the shared help context registry instance. 
	 * 
	 * @return The shared HelpContextRegistry
	 */
	public static synchronized HelpContextRegistry getRegistry() {
		// Created lazily under the class lock, so concurrent first callers share one instance.
		if (instance == null)
		{
			instance = new HelpContextRegistry();
		}
		return instance;
	}
	
	/** 
	 * Create the singleton HelpContextRegistry instance. 
	 */
	protected HelpContextRegistry() {
		// Keys are context IDs, one context per ID.
		registry = new HashMap<String, IContext>();
	}

	/**
	 * Get the IContext with the given ID
	 * 
	 * @param contextID The ID of the help context. This can be either a plugin help page, or a contextID declared in the contexts file.
	 */
	public IContext getContext(String contextID)
	{
		// Returns null when nothing is registered under the ID.
		return registry.get(contextID);
	}

	/**
	 * Register an IContext item for availability by IHelpProviders
	 * 
	 * @param contextID The contextID to register this as. IHelpProviders will reference this context using this contextID.
	 * @param context The IContext to register.
	 */
	public void registerContext(String contextID, IContext context)
	{
		// Registering an existing ID replaces the earlier context.
		registry.put(contextID, context);
	}

	/**
	 * Register an IContext item for availability by IHelpProviders
	 * 
	 * @param contextID The contextID to register this as. IHelpProviders will reference this context using this contextID.
	 * @param text The description for the context (shown in the F1 help popup)
	 */
	public void registerContext(String contextID, String text)
	{
		// Registers the text with no related topics, passed as an empty array rather than null.
		registerContext(contextID, text, new InternalHelpResource[]{});
	}
	
	/**
	 * Register an IContext item for availability by IHelpProviders
	 * 
	 * @param contextID The contextID to register this as. IHelpProviders will reference this context using this contextID.
	 * @param text The description for the context (shown in the F1 help popup)
	 * @param resource The linked help item to open when F1 is pressed for context-sensitive help.
	 */
	public void registerContext(String contextID, String text, IHelpResource resource)
	{
		// The single resource is wrapped in a one-element array; a null resource becomes a null
		// element.
		registerContext(contextID, text, new IHelpResource[]{resource});
	}
	
	/**
	 * Register an IContext item for availability by IHelpProviders
	 * 
	 * @param contextID The contextID to register this as. IHelpProviders will reference this context using this contextID.
	 * @param text The description for the context (shown in the F1 help popup)
	 * @param resources The array of links for the context-sensitive help popup
	 */
	public void registerContext (final String contextID, final String text, final IHelpResource[] resources)
	{
		// The created context returns the given text and the very array passed in, so later
		// changes to that array show through the context.
		registry.put(contextID, new IContext() {
			public IHelpResource[] getRelatedTopics() {
				return resources;
			}
			
			public String getText() {
				return text;
			}
		});
	}

}
