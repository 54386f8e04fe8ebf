/*
 * Returns the help context for one ID fixed at construction, looked up in the Eclipse help system
 * whatever the target; a null ID gives null.
 */
package com.tallarix.rice.dashboardsuite.help.internal;

import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.help.IContextProvider;

public class ContextProvider implements IContextProvider {

	private String contextID;

	public ContextProvider(String contextID)
	{
		this.contextID = contextID;
	}
	
	public IContext getContext(Object target) {
		if (contextID != null)
		{
			return HelpSystem.getContext(contextID);
		}
		return null;
	}

	public int getContextChangeMask() {
		// Declares that the context depends on the selection.
		return SELECTION;
	}

	public String getSearchExpression(Object target) {
		return null;
	}

}
