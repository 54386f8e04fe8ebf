package com.tallarix.rice.dashboardsuite.actions;

import com.tallarix.rice.dashboardsuite.advanced.actions.OpenCustomFolderContributionItem;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IParameter;
import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.core.commands.Parameterization;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.internal.WorkbenchMessages;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.eclipse.ui.views.IViewDescriptor;

/**
 * Dynamic menu contribution listing the view shortcuts of the active perspective,
 * followed by an item that opens the show view dialog.
 */
public class ShowViewContributionItem extends ContributionItem {

	
	private IWorkbenchWindow window;

	private Action showDlgAction;
		
	private OpenCustomFolderContributionItem customFolderContrib = null;
	
	private List<Object> actions = null;

	/** The id of the perspective that actions was built for. */
	private String actionsPerspectiveId = null;
	
	/**
	 * Marks the parent dirty just before it shows, so this dynamic item is filled again each time
	 * the menu opens.
	 */
	private IMenuListener menuListener = new IMenuListener() {
		public void menuAboutToShow(IMenuManager manager) {
			manager.markDirty();
		}
	};
	

	/**
	 * Default constructor.
	 */
	public ShowViewContributionItem() {
	}
	
    /**
     * Create a contribution item from a window.
     */
	public ShowViewContributionItem(IWorkbenchWindow window) {
		initWindow(window);
	}

    /**
     * Create a contribution item from a view.
     */
	public ShowViewContributionItem(IViewPart view) {
		initView(view);
	}

	/**
	 * Rebuilds the given manager from scratch. The shortcut list is built again only when the
	 * active perspective differs from the one it was built for, and reused otherwise.
	 */
	private final void fillMenu(MenuManager manager) {
		manager.removeAll();
		String perspectiveId = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getPerspective().getId();
		if(actions == null || !perspectiveId.equals(actionsPerspectiveId)) {
			actionsPerspectiveId = perspectiveId;
			IExtensionPoint ext = Platform.getExtensionRegistry().getExtensionPoint("org.eclipse.ui.perspectiveExtensions");
			IConfigurationElement[] elems = ext.getConfigurationElements();
			actions = new LinkedList<Object>();
			for(IConfigurationElement elem : elems) {
				// Only perspective extensions whose targetID equals the active perspective's id
				// contribute shortcuts.
				if(!PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getPerspective().getId().equals(elem.getAttribute("targetID")))
					continue;
				for(IConfigurationElement viewShortcutElem : elem.getChildren("viewShortcut")) {
					String viewID = viewShortcutElem.getAttribute("id");
					IViewDescriptor desc = PlatformUI.getWorkbench().getViewRegistry().find(viewID);
					// Shortcuts naming a view id the registry does not know are skipped.
					if(desc == null)
						continue;
					// This view gets a submenu holding the custom folder contribution instead of a
					// plain show-view action.
					if(viewID.equals("com.tallarix.rice.dashboardsuite.advanced.views.AdvancedProductTreeView")) {
						MenuManager subManager = new MenuManager(desc.getLabel(),desc.getImageDescriptor(),"MENU:"+viewID);
						if(customFolderContrib != null)
							subManager.add(customFolderContrib);
						actions.add(subManager);
					}
					else {
						//this one is a shortcut to a view, we need to make the action
						if(desc != null)
							actions.add(new ShowViewAction(desc));
					}
				}
			}
			if(!actions.isEmpty()) {
				// Sorted by the visible label: action text, submenu text, or else toString().
				// String.compareTo is case-sensitive, so uppercase labels sort before lowercase
				// ones.
				Collections.sort(actions, new Comparator<Object>() {
					public int compare(Object o1, Object o2) {
						String o1Text = null, o2Text = null;
						if(o1 instanceof IAction)
							o1Text = ((IAction)o1).getText();
						else if(o1 instanceof MenuManager)
							o1Text = ((MenuManager)o1).getMenuText();
						else
							o1Text = o1.toString();
						if(o2 instanceof IAction)
							o2Text = ((IAction)o2).getText();
						else if(o2 instanceof MenuManager)
							o2Text = ((MenuManager)o2).getMenuText();
						else
							o2Text = o2.toString();
						return o1Text.compareTo(o2Text);
					}
				});
			}
		}
		
		// removeAll cleared the manager, so the cached entries are added again on every fill.
		for(Object action : actions) {
			if(action instanceof IContributionItem)
				manager.add((IContributionItem)action);
			else if(action instanceof IAction)
				manager.add((IAction)action);
		}
	}

	/* (non-Javadoc)
	 * Fills the menu with the view shortcuts followed by the show view dialog item.
	 * 
	 */
	@SuppressWarnings("restriction")
    public void fill(Menu menu, int index) {
	    // Registered on each fill so the parent keeps marking itself dirty on show.
	    if(getParent() instanceof MenuManager) 
	        ((MenuManager)getParent()).addMenuListener(menuListener);

		
		// A negative index is treated as the start of the menu.
		if (index < 0) {
			index = 0;
		}

		// A temporary manager collects the shortcuts, a separator and the dialog action. Its items
		// are then filled straight into the SWT menu at consecutive positions from index.
		MenuManager manager = new MenuManager();
		fillMenu(manager);
		manager.add(new Separator());
		// Without initWindow or initView (default constructor) there is no dialog action.
		if(showDlgAction != null)
			manager.add(showDlgAction);
		IContributionItem [] items = manager.getItems();
		
		// If there were no menu items, show a disabled placeholder item.
		if (items.length == 0) {
			MenuItem mi = new MenuItem(menu, SWT.NONE, index++);
			mi.setText("No Views");
			mi.setEnabled(false);
			return;
		}

		// Add the menu items at the requested position.
		for (int i = 0; i < items.length; i++) {
			// index advances per item so the items keep their order in the menu.
			items[i].fill(menu, index++);
		}
	}
	
	/* (non-Javadoc)
	 * Method declared on IContributionItem.
	 */
	public boolean isDynamic() {
		// Dynamic, so the workbench calls fill(Menu, int) again whenever the menu is rebuilt.
		return true;
	}
	
	public IWorkbenchWindow getWindow() {
		return window;
	}
	
	/**
	 * Initializes this item for the given workbench window.
	 * 
     * @param window The workbench window this 'show view menu' is parented
	 */
	public void initWindow(IWorkbenchWindow window) {
		this.window = window;
		final IHandlerService handlerService = window.getService(IHandlerService.class);
		ICommandService commandService = window.getService(ICommandService.class);

		// makeFast is false, so the command runs with no parameters.
		final ParameterizedCommand cmd = getCommand(commandService,false);
		
		showDlgAction = new Action(WorkbenchMessages.ShowView_title) {
			public void run() {
				try {
					// Failures to execute are swallowed, so a failed click does nothing visible.
					handlerService.executeCommand(cmd, null);
				} catch (ExecutionException e) {
					// Ignore
				} catch (NotDefinedException e) {
					// Ignore
				} catch (NotEnabledException e) {
					// Ignore
				} catch (NotHandledException e) {
					// Ignore
				}
			}
		};
		window.getWorkbench().getHelpSystem().setHelp(showDlgAction,	
				"org.eclipse.ui.show_view_other_action_context");
		
		// Register the show view submenu with the workbench window
		if(window instanceof WorkbenchWindow)
			((WorkbenchWindow) window).addSubmenu(WorkbenchWindow.SHOW_VIEW_SUBMENU);
		
		// Ties the action to the show view command so its key binding is shown.
		showDlgAction.setActionDefinitionId("org.eclipse.ui.views.showView");
		customFolderContrib = new OpenCustomFolderContributionItem(window);
	}

    /**
     * Initializes this item for the window of the given view.
     */
    public void initView(IViewPart view) {
        initWindow(view.getSite().getWorkbenchWindow());
    }

	/**
	 * With makeFast, adds the makeFast parameter set to "true". If the command does not define
	 * that parameter, it falls back to no parameters.
	 */
	private ParameterizedCommand getCommand(ICommandService commandService,
			boolean makeFast) {
		Command c = commandService
		.getCommand("org.eclipse.ui.views.showView");
		
		Parameterization[] parms = null;
		if (makeFast) {
			try {
				IParameter parmDef = c.getParameter("org.eclipse.ui.views.showView.makeFast");
				parms = new Parameterization[] {new Parameterization(parmDef, "true")};
			} catch (NotDefinedException e) { 
				// Ignore
			}
		}
		return new ParameterizedCommand(c,parms);
	}

	/**
	 * @see org.eclipse.jface.action.ContributionItem#dispose()
	 * 
	 */
	@Override
	public void dispose() {
	    // The custom folder contribution, if any, is disposed before the base item.
	    if(customFolderContrib != null)
	        customFolderContrib.dispose();
	    super.dispose();
	}

}
