package com.tallarix.rice.dashboardsuite.help.internal;

import com.tallarix.rice.dashboardsuite.Activator;

import java.util.Stack;

import org.eclipse.help.AbstractContextProvider;
import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class HelpContextProvider extends AbstractContextProvider {

	private Stack<String> currentSearchStack = new Stack<String>();

	public IContext getContext(String id, String locale) {
		
		IContext myContext = null;
		
		// Only IDs in this plugin's namespace are looked up in the programmatic registry; all
		// others go straight to the "_ext" lookup.
		if (id.startsWith(Activator.PLUGIN_ID))
		{
			myContext = HelpContextRegistry.getRegistry().getContext(id);
		}

		// the stack prevents recursing into ourselves when looking up the "_ext" context
		if ((myContext == null)&&((currentSearchStack.isEmpty())||(!id.equals(currentSearchStack.peek()))))
		{
			currentSearchStack.push(id+"_ext");
			myContext = HelpSystem.getContext(id+"_ext", locale);
			currentSearchStack.pop();
		}

		// The result is merged with help from the active window's current selection, so even a
		// null context can turn into a selection-derived one. With no active window (off the UI
		// thread, for one) there is no selection to merge.
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		return SelectionHelpContext.getContext(myContext, window == null ? null : window.getSelectionService().getSelection());
	}
	
	/**
	 * Returns the plugins whose help pages can be returned 
	 * by this context provider.
	 */
	public String[] getPlugins() {
		return new String[] {Activator.PLUGIN_ID};
	}

}
