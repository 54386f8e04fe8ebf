/*
 * Builds a composite that holds the workbench cool bar and the controls contributed through the
 * trimContribution extension point, and places them with a FormLayout. createControl creates the
 * composite and the cool bar, loads the contributions, and reloads them on the UI thread when the
 * extension registry changes. Each contribution id is created at most once and is kept in both a
 * map and an ordered list. Layout has two phases: fixLayout links each contribution to a neighbour
 * on one side, then updateLayoutData walks those links from the cool bar to build the FormData
 * attachments. createControl must run first, because it sets the composite, the layout and the
 * cool bar entry that every later step reads.
 */
package com.tallarix.rice.dashboardsuite;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IRegistryChangeEvent;
import org.eclipse.core.runtime.IRegistryChangeListener;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TrimContributionManager
{
	/**
	 * Used only to log a contribution that fails to load.
	 */
	private static Logger cat = LoggerFactory.getLogger(TrimContributionManager.class);

	/**
	 * Zero is used for the layout spacing and margins, and also as the starting anchor bits of
	 * each contribution, so a new contribution has no anchor side until fixLayout gives it one.
	 */
	private static final int MARGIN_SIZE = 0;
	
	public static final String ID_TOOLBAR = "com.tallarix.trim.toolbar";

	/* map of all trim contributions */
	private Map<String, TrimContributionInfo> contributions = new HashMap<String, TrimContributionInfo>();
	/* collection of all trim contributions */
	private Collection<TrimContributionInfo> contribCol = new LinkedList<TrimContributionInfo>();

	/**
	 * Parent of the cool bar and of every contributed control; it stays null until createControl
	 * runs.
	 */
	private Composite trimControl;
	/**
	 * Root of the neighbour graph. It is anchored on all four sides and is kept out of the map and
	 * the list, so only fixLayout's fallback links things to it.
	 */
	private TrimContributionInfo toolBarControl;

	/**
	 * fixLayout writes its margins each time it places a contribution.
	 */
	private FormLayout layout;

	/* Create the controls for the trim implementation */
	public Control createControl(Composite parent, IWorkbenchWindowConfigurer configurer)
	{
		trimControl = new Composite(parent, SWT.NONE);
		layout = new FormLayout();
		layout.spacing = MARGIN_SIZE;
		trimControl.setLayout(layout);
		
		/* create the toolbar in our trim for anchoring other items to */
		toolBarControl = new TrimContributionInfo(configurer.createCoolBarControl(trimControl), ID_TOOLBAR, ANCHOR_BOTTOM | ANCHOR_LEFT | ANCHOR_RIGHT | ANCHOR_TOP );
		toolBarControl.getControl().addControlListener(new ControlListener() {
			public void controlMoved(ControlEvent e)
			{
				// The height is recomputed for the current width whenever the cool bar moves or
				// resizes.
				trimControl.setSize(trimControl.computeSize(trimControl.getSize().x, SWT.DEFAULT));
			}
			public void controlResized(ControlEvent e)
			{
				trimControl.setSize(trimControl.computeSize(trimControl.getSize().x, SWT.DEFAULT));
			}});
		
		/* load all of the trim contribution controls for the first time */
		reloadExtensions(true);
		/* listen to the extension registry so we can reload trim contributions if they */
		/* should change; the reload runs on the UI thread, and listening stops with the trim */
		final IRegistryChangeListener registryListener = new IRegistryChangeListener()
		{
			public void registryChanged(IRegistryChangeEvent event)
			{
				trimControl.getDisplay().asyncExec(new Runnable() {
					public void run()
					{
						// The trim can be disposed between the registry event and this queued run,
						// because the listener is removed only on disposal.
						if ( !trimControl.isDisposed() )
							reloadExtensions(false);
					}});
			}
		};
		Platform.getExtensionRegistry().addRegistryChangeListener(registryListener);
		trimControl.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e)
			{
				Platform.getExtensionRegistry().removeRegistryChangeListener(registryListener);
			}});

		return trimControl;
	}
	
	/**
	 * Only adds contributions. An id already in the map is skipped, so a repeat reload creates
	 * only new ones. forceLayout lays everything out again even when nothing new was added.
	 */
	private void reloadExtensions(boolean forceLayout)
	{
		/* loop through all of the extensions in the trim contribution extension point */
		IExtensionPoint extensionPoint = Platform.getExtensionRegistry().getExtensionPoint("com.tallarix.rice.dashboardsuite.trimContribution");
		/* boolean to keep track of indicate changes in trim contributions */
		boolean changed = false;
		for ( IExtension extension : extensionPoint.getExtensions())
		{
			for ( IConfigurationElement element : extension.getConfigurationElements())
			{
				// Elements with any other name under the extension are ignored.
				if ( "trimContribution".equals(element.getName()) )
				{
					/* get the unique id from the extension point tag */
					String id = element.getAttribute("id");
					/* if we don't have this one in our map yet */
					if ( contributions.containsKey(id) == false )
					{
						// If creation throws, or createContents returns null, the id is not
						// stored, so the next reload tries that element again. An element without
						// an id is stored under the null key, and any later element without an id
						// is then skipped.
						try
						{
							/* create the contribution item */
							final ITrimContributionItem trimContribution = (ITrimContributionItem) element.createExecutableExtension("contributionItem");
							/* ask the trim contribution for it's contents */
							Control control = trimContribution.createContents(trimControl);
							/* add a dispose listener so we can properly get rid of the trim contribution */
							if ( control != null )
							{
								// The item is disposed together with its control, so the control's
								// lifetime controls the item's lifetime.
								control.addDisposeListener(new DisposeListener() {
									public void widgetDisposed(DisposeEvent e)
									{
										trimContribution.dispose();
									}});
								/* make a note that we made a change */
								changed = true;
								/* create a new trimContributionInfo and stick it in the map and collection */
								TrimContributionInfo info = new TrimContributionInfo(element, control, trimContribution, id, MARGIN_SIZE);
								// The list fixes the order in which fixLayout links contributions,
								// and the map serves relativeId lookups.
								contribCol.add(info);
								contributions.put(id, info);
								
								/* get notified when each of the controls change size or location and just */
								/* redo the whole layout */
								control.addControlListener(new ControlListener() {
									public void controlMoved(ControlEvent e)
									{
										fixLayout();
									}
									public void controlResized(ControlEvent e)
									{
										fixLayout();
									}});
							}
						}
						catch (Exception e)
						{
							cat.error("Exception loading trim contribution", e);
						}
					}
				}
			}
		}
		/* if we made a change or the caller requested we want to redo the whole layout */
		if ( changed || forceLayout )
		{
			fixLayout();
		}
	}
	
	/**
	 * Returns null when relativeId is absent or names an id that is not loaded yet (or failed to
	 * load), and fixLayout then falls back to the cool bar.
	 */
	protected TrimContributionInfo getRelativeControl(TrimContributionInfo info)
	{
		String relID = info.getElement().getAttribute("relativeId"); 

		if (relID != null )
		{
			return contributions.get(relID);
		}
		
		return null;
	}

	/**
	 * The position string comes from relativeToToolbar. A null or unknown value leaves the anchor
	 * bits and links unchanged, so a new contribution keeps anchor 0. The links are set in both
	 * directions: for "ABOVE" next to the cool bar, info.bottomOfMe becomes the cool bar and the
	 * cool bar's topOfMe becomes info.
	 */
	protected void fixLayout(TrimContributionInfo info, TrimContributionInfo relative,  String position)
	{
		if ( relative == null )
			relative = toolBarControl;
		
		/* set the anchor and the neighbour of each one depending on the position */
		if ( "ABOVE".equals(position) )
		{
			info.setAnchorPosition(ANCHOR_TOP);
			info.setBottomOfMe(relative);
			layout.marginTop = MARGIN_SIZE;
		}
		else if ( "BELOW".equals(position) )
		{
			info.setAnchorPosition(ANCHOR_BOTTOM);
			info.setTopOfMe(relative);
			layout.marginBottom = MARGIN_SIZE;
		}
		else if ( "LEFT".equals(position) )
		{
			info.setAnchorPosition(ANCHOR_LEFT);
			info.setRightOfMe(relative);
			layout.marginLeft = MARGIN_SIZE;
		}
		else if ( "RIGHT".equals(position) )
		{
			info.setAnchorPosition(ANCHOR_RIGHT);
			info.setLeftOfMe(relative);
			layout.marginRight = MARGIN_SIZE;
		}
	}
	
	/**
	 * All links are set first, then one walk starts at the cool bar. Only controls reached through
	 * these links get new FormData.
	 */
	protected void fixLayout()
	{
		/* just loop through all the contribution and redo the layout */
		for ( TrimContributionInfo info : contribCol )
		{
			TrimContributionInfo relativeInfo = getRelativeControl(info);
			String relativePosition = info.getElement().getAttribute("relativeToToolbar");
			
			fixLayout(info, relativeInfo, relativePosition);
		}
		// Example: after an ABOVE link, the cool bar's top is attached to info's control. Info is
		// pinned to the top edge, and because it has no left or right bit, it copies the cool
		// bar's left and right edges.
		toolBarControl.updateLayoutData();
		trimControl.layout();
	}	
	
	/**
	 * Bit flags that are combined with | and tested with &.
	 */
	public static int ANCHOR_LEFT = 0x01;
	public static int ANCHOR_RIGHT = 0x02;
	public static int ANCHOR_TOP = 0x04;
	public static int ANCHOR_BOTTOM = 0x08;

	/**
	 * Inner class, so updateLayoutData can read toolBarControl's FormData.
	 */
	protected class TrimContributionInfo
	{
		/**
		 * Bits from ANCHOR_*. A bit pins that side to the composite edge, or to the neighbour on
		 * that side if one exists.
		 */
		private int anchorPosition = 0;
		private IConfigurationElement element;
		private Control control;
		private ITrimContributionItem item;
		private String id;
		private TrimContributionInfo leftOfMe;
		private TrimContributionInfo rightOfMe;
		private TrimContributionInfo topOfMe;
		private TrimContributionInfo bottomOfMe;
		
		/**
		 * Used for the cool bar, which has no configuration element; getElement returns null for
		 * it.
		 */
		public TrimContributionInfo(Control control, String id, int anchorPosition)
		{
			this.control = control;
			this.id = id;
			this.anchorPosition = anchorPosition;
		}
		
		public TrimContributionInfo(IConfigurationElement element, Control control, ITrimContributionItem item, String id, int anchorPosition)
		{
			this.element = element;
			this.control = control;
			this.item = item;
			this.id = id;
			this.anchorPosition = anchorPosition;
		}
		
		public IConfigurationElement getElement()
		{
			return element;
		}
		
		public void setElement(IConfigurationElement element)
		{
			this.element = element;
		}
		
		public Control getControl()
		{
			return control;
		}
		
		public void setControl(Control control)
		{
			this.control = control;
		}
		
		public ITrimContributionItem getItem()
		{
			return item;
		}
		
		public void setItem(ITrimContributionItem item)
		{
			this.item = item;
		}
		
		public String getId()
		{
			return id;
		}
		
		public void setId(String id)
		{
			this.id = id;
		}
		
		public TrimContributionInfo getLeftOfMe()
		{
			return leftOfMe;
		}
		
		/**
		 * The identity check ends the two-way linking. a.setLeftOfMe(b) calls b.setRightOfMe(a),
		 * which calls a.setLeftOfMe(b) again; that call sees the same value and returns. The
		 * earlier neighbour keeps its back link. The other three setters follow the same pattern.
		 */
		public void setLeftOfMe(TrimContributionInfo leftOfMe)
		{
			if ( this.leftOfMe != leftOfMe )
			{
				this.leftOfMe = leftOfMe;
				if ( leftOfMe != null )
					this.leftOfMe.setRightOfMe(this);				
			}
		}
		
		public TrimContributionInfo getRightOfMe()
		{
			return rightOfMe;
		}
		
		public void setRightOfMe(TrimContributionInfo rightOfMe)
		{
			if ( this.rightOfMe != rightOfMe)
			{
				this.rightOfMe = rightOfMe;
				if ( rightOfMe != null )
					this.rightOfMe.setLeftOfMe(this);
			}
		}
		
		public TrimContributionInfo getTopOfMe()
		{
			return topOfMe;
		}
		
		public void setTopOfMe(TrimContributionInfo topOfMe)
		{
			if ( this.topOfMe != topOfMe )
			{
				this.topOfMe = topOfMe;
				if ( topOfMe != null )
					this.topOfMe.setBottomOfMe(this);
			}
		}
		
		public TrimContributionInfo getBottomOfMe()
		{
			return bottomOfMe;
		}
		
		public void setBottomOfMe(TrimContributionInfo bottomOfMe)
		{
			if ( this.bottomOfMe != bottomOfMe )
			{
				this.bottomOfMe = bottomOfMe;
				if ( bottomOfMe != null )
					this.bottomOfMe.setTopOfMe(this);
			}
		}

		public int getAnchorPosition()
		{
			return anchorPosition;
		}

		/**
		 * Replaces every bit; it does not merge with the current ones.
		 */
		public void setAnchorPosition(int anchorPosition)
		{
			this.anchorPosition = anchorPosition;
		}
		
		/**
		 * Builds a new FormData from the anchor bits. TOP and LEFT attach at 0%, BOTTOM and RIGHT
		 * at 100%. Each anchored side that has a neighbour is then re-attached to the neighbour's
		 * control, and the walk recurses into that neighbour.
		 */
		public void updateLayoutData()
		{
			FormData fd = new FormData();
			if ( ( anchorPosition & ANCHOR_TOP ) != 0 )
				fd.top = new FormAttachment(0, 0);
			if ( ( anchorPosition & ANCHOR_BOTTOM ) != 0 )
				fd.bottom = new FormAttachment(100, 0);
			if ( ( anchorPosition & ANCHOR_LEFT ) != 0 )
				fd.left = new FormAttachment(0, 0);
			if ( ( anchorPosition & ANCHOR_RIGHT ) != 0 )
				fd.right = new FormAttachment(100, 0);
			
			// Must come before the neighbour steps below, because they edit this object through
			// getLayoutData.
			getControl().setLayoutData(fd);
			
			if ( getLeftOfMe() != null && ( ( anchorPosition & ANCHOR_LEFT ) != 0 ) )
				((FormData) getControl().getLayoutData()).left = new FormAttachment(getLeftOfMe().getControl());

			if ( getRightOfMe() != null && ( ( anchorPosition & ANCHOR_RIGHT ) != 0 ) )
			{
				((FormData) getControl().getLayoutData()).right = new FormAttachment(getRightOfMe().getControl());
				getRightOfMe().updateLayoutData();
			}

			if ( getBottomOfMe() != null && ( ( anchorPosition & ANCHOR_BOTTOM ) != 0 ) )
			{
				((FormData) getControl().getLayoutData()).bottom = new FormAttachment(getBottomOfMe().getControl());
				getBottomOfMe().updateLayoutData();
			}

			if ( getTopOfMe() != null && ( ( anchorPosition & ANCHOR_TOP ) != 0 ) )
			{
				((FormData) getControl().getLayoutData()).top = new FormAttachment(getTopOfMe().getControl());
				getTopOfMe().updateLayoutData();
			}

			// The cool bar's FormData is already set here, because the walk starts at the cool bar
			// and sets its data before it recurses. A LEFT or RIGHT contribution therefore gets
			// the cool bar's top and bottom attachments, and so does anchor 0. The else branch
			// gives a TOP or BOTTOM contribution the cool bar's left and right attachments.
			if ( ( ( anchorPosition & ANCHOR_TOP ) == 0 ) && ( ( anchorPosition & ANCHOR_BOTTOM ) == 0 ))
			{
				((FormData) getControl().getLayoutData()).top = ((FormData) toolBarControl.getControl().getLayoutData()).top;
				((FormData) getControl().getLayoutData()).bottom = ((FormData) toolBarControl.getControl().getLayoutData()).bottom; 
			}
			else if ( ( ( anchorPosition & ANCHOR_LEFT ) == 0 ) && ( ( anchorPosition & ANCHOR_RIGHT ) == 0 ))
			{
				((FormData) getControl().getLayoutData()).left = ((FormData) toolBarControl.getControl().getLayoutData()).left;
				((FormData) getControl().getLayoutData()).right = ((FormData) toolBarControl.getControl().getLayoutData()).right;
			}
				
			
			// Neighbours are visited again after the copy step, so their FormData is rebuilt once
			// this control's data is complete.
			if ( getLeftOfMe() != null && ( ( anchorPosition & ANCHOR_LEFT ) != 0 ) )
				getLeftOfMe().updateLayoutData();
			if ( getRightOfMe() != null && ( ( anchorPosition & ANCHOR_RIGHT ) != 0 ) )
				getRightOfMe().updateLayoutData();
			if ( getBottomOfMe() != null && ( ( anchorPosition & ANCHOR_BOTTOM ) != 0 ) )
				getBottomOfMe().updateLayoutData();
			if ( getTopOfMe() != null && ( ( anchorPosition & ANCHOR_TOP ) != 0 ) )
				getTopOfMe().updateLayoutData();
		}
	}
}
