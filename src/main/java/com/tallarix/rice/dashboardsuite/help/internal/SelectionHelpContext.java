/*
 * Turns the objects in a structured selection into help contexts and merges them with an optional
 * base context for F1 help. The static getContext overloads collect one context per usable item.
 * They return the base context if no item gives one, the item's own context if there is no base
 * and exactly one item, and otherwise a merged instance. The merged instance takes its text from
 * the base and its related topics from the base followed by each item, with repeats dropped.
 */
package com.tallarix.rice.dashboardsuite.help.internal;

import com.tallarix.rice.dashboardsuite.help.IHelpProvider;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.help.IHelpResource;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * This class can be used to set IContexts based on the available selection when F1 is pressed.
 * 
 */
public class SelectionHelpContext implements IContext {

	/**
	 * Source of getText; when null, the merged context has no text even if the items have some.
	 */
	private IContext baseContext = null;
	private IHelpResource resource[];

	protected static Collection<IContext> getContextsFromSelection(ISelection targetSel)
	{
		Collection<IContext> retContext = new LinkedList<IContext>();
		
		// A null or non-structured selection gives an empty collection, so getContext falls back
		// to the base.
		if (targetSel instanceof IStructuredSelection)
		{
			IStructuredSelection sel = (IStructuredSelection)targetSel;
			
			for (Iterator<?> it = sel.iterator(); it.hasNext();) {
				IContext tmpContext = getContextFromObject(it.next());
				if (tmpContext != null)
				{
					retContext.add(tmpContext);
				}
			}
			return retContext;
		}
		
		return retContext;
	}
	
	public static IContext getContext(ISelection targetSel)
	{
		return getContext((IContext)null, targetSel);
	}
	
	public static IContext getContext(IContext baseContext, ISelection targetSel)
	{
		Collection<IContext> ret = getContextsFromSelection(targetSel);
			
		if (!ret.isEmpty())
		{
			// Example: no base and one usable item returns that item's context as is; a base with
			// one item, or no base with two items, builds a merged context.
			if ((baseContext == null)&&(ret.size() == 1))
			{
				return ret.iterator().next();
			}
			else
			{
				return new SelectionHelpContext(baseContext, ret);
			}
		}
		
		return baseContext;
	}
	
	public static IContext getContext(String baseContextID, ISelection targetSel)
	{
		IContext baseContext = null;
		
		if (baseContextID != null)
		{
			baseContext = HelpSystem.getContext(baseContextID);
		}

		return getContext(baseContext, targetSel);
	}
	
	/**
	 * Determines the best IContext derived from the help service
	 * from a given container object (this can be an adaptable, an IHelpProvider,
	 * or an IContext)
	 * 
	 * @param obj The object from which to retrieve a help context
	 * @return The best IContext for displaying help when F1 is pressed, or null. 
	 */
	protected static IContext getContextFromObject(Object obj)
	{
		IContext retContext = null;
		
		// Adaptables are tried first, so an adaptable that is also an IContext or IHelpProvider is
		// used only through what getAdapter returns, which may be null.
		if (obj instanceof IAdaptable)
		{
			retContext = ((IAdaptable) obj).getAdapter(IContext.class);
			if (retContext == null)
			{
				IHelpProvider provider = ((IAdaptable)obj).getAdapter(IHelpProvider.class);
				if (provider != null)
				{
					String id = provider.getContextID();
					if (id != null)
					{
						retContext = HelpSystem.getContext(id);
					}						
				}
			}
		}
		else if (obj instanceof IContext)
		{
			retContext = (IContext) obj;
		}
		else if (obj instanceof IHelpProvider)
		{
			String id = ((IHelpProvider)obj).getContextID();
			if (id != null)
			{
				retContext = HelpSystem.getContext(id);
			}
		}
		
		return retContext;
	}
	
	protected SelectionHelpContext(IContext baseContext, Collection<IContext> contexts) {
		
		Collection<IHelpResource> resCol = new LinkedList<IHelpResource>();
		
		this.baseContext = baseContext;
		
		// Base topics are gathered first, so they lead the resulting array.
		processContext(resCol, baseContext);

		if (contexts != null)
		{
			for (Iterator<IContext> it = contexts.iterator(); it.hasNext();) {
				IContext context = it.next();	
				processContext(resCol, context);
			}
		}
		resource = resCol.toArray(new IHelpResource[resCol.size()]);		
	}
	
	private void processContext(Collection<IHelpResource> col, IContext context)
	{
		if (context != null)
		{
			IHelpResource tmpRes[] = context.getRelatedTopics();
			addHelp(col, tmpRes);
		}
	}

	private void addHelp (Collection<IHelpResource> col, IHelpResource resources[])
	{
		// A context whose getRelatedTopics returns null adds nothing.
		if ((col == null)||(resources == null)) return;
		
		for (int i = 0; i < resources.length; i++) {
			if (!contains(col, resources[i]))
			{
				col.add(resources[i]);
			}
		}
	}
	
	private boolean contains(Collection<IHelpResource> resCol, IHelpResource res)
	{
		for (Iterator<IHelpResource> it = resCol.iterator(); it.hasNext();) {
			IHelpResource existing = it.next();
			// Duplicates need an equal href and an equal label, where two nulls count as equal.
			// Example: a base topic (x.html, Intro) with item topics (x.html, Intro) and (y.html,
			// Intro) gives two entries.
			if ((existing.getHref() == res.getHref())||((existing.getHref() != null)&&(existing.getHref().equals(res.getHref()))))
			{
				if ((existing.getLabel() == res.getLabel())||((existing.getLabel() != null)&&(existing.getLabel().equals(res.getLabel()))))
				{
					return true;
				}
			}
		}
		
		return false;
	}
	
	public IHelpResource[] getRelatedTopics() {
		return resource;
	}

	public String getText() {
		if (baseContext != null)
		{
			return baseContext.getText();
		}
		else
		{
			return null;
		}
	}

}
