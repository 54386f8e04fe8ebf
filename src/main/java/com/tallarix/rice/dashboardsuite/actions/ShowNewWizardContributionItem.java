package com.tallarix.rice.dashboardsuite.actions;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.Platform;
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
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.internal.actions.NewWizardShortcutAction;
import org.eclipse.ui.wizards.IWizardDescriptor;

/**
 * Contribution item that builds the New submenu for the 
 * Product Navigator view site.
 */
public class ShowNewWizardContributionItem extends ContributionItem {
	
	/* the active window */ 
	private IWorkbenchWindow window;
	// the "New..." action which will open a dialog
	private ActionFactory.IWorkbenchAction showDlgAction;

	/**
	 * Built on the first fill and reused afterwards while the same perspective is active; built
	 * again for another perspective.
	 */
	private List<Object> actions;

	/* the id of the perspective that actions was built for */
	private String actionsPerspectiveId;
	
	/* listener to be called when the menu is shown */
	private IMenuListener menuListener = new IMenuListener() {
		public void menuAboutToShow(IMenuManager manager) {
			// Mark the menu manager as dirty so it is cleaned out on next access.
			// This allows us to avoid doing work when the menu really isn't about to show.
			manager.markDirty();
		}};
	
	/**
	 * Creates a new New dropdown contribution item.
	 */
	public ShowNewWizardContributionItem() {
	}

	public ShowNewWizardContributionItem(IWorkbenchWindow window) {
		initWindow(window);
	}
	
	public ShowNewWizardContributionItem(IViewPart view) {
		initView(view);
	}
		
	/**
	 * Collects newWizardShortcut ids from perspectiveExtensions entries whose targetID equals the
	 * active perspective's id. Ids with no registered wizard are skipped.
	 */
	private final void fillMenu(MenuManager manager) {
		manager.removeAll();
		String perspectiveId = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
							.getActivePage().getPerspective().getId();
		if (actions == null || !perspectiveId.equals(actionsPerspectiveId)) {
			actionsPerspectiveId = perspectiveId;
			// collect the new wizard shortcuts contributed to the active perspective
			IExtensionPoint ext = Platform.getExtensionRegistry()
					.getExtensionPoint("org.eclipse.ui.perspectiveExtensions");
			
			IConfigurationElement elems[] = ext.getConfigurationElements();
			actions = new LinkedList<Object>();
			for (IConfigurationElement elem : elems) {
				// Requires an active workbench window and page, and is looked up again for every
				// extension element.
				String targetID = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
									.getActivePage().getPerspective().getId();
				if (!targetID.equals(elem.getAttribute("targetID"))) {
					continue;
				}
				IConfigurationElement[] children;
				
				children = elem.getChildren("newWizardShortcut"); //$NON-NLS-1$
				for (IConfigurationElement wizardShortcutElem : children) {
					String wizardID = wizardShortcutElem.getAttribute("id"); //$NON-NLS-1$

					IWizardDescriptor desc = PlatformUI.getWorkbench()
							.getNewWizardRegistry().findWizard(wizardID);
					if (desc != null) {
						actions.add(new NewWizardShortcutAction(window, desc));
					}
				}
			}
			
			if (!actions.isEmpty()) {
				// Sorted by label: IAction text, MenuManager menu text, otherwise toString().
				// String.compareTo is case-sensitive, so "Zeta" sorts before "alpha".
				Collections.sort(actions, new Comparator<Object>(){
						public int compare(Object o1, Object o2) {
							String o1Text = null;
							String o2Text = null;
							if (o1 instanceof IAction) {
								o1Text = ((IAction)o1).getText();
							} else if (o1 instanceof MenuManager) {
								o1Text = ((MenuManager)o1).getMenuText();
							} else {
								o1Text = o1.toString();
							}
							if (o2 instanceof IAction) {
								o2Text = ((IAction)o2).getText();
							} else if (o2 instanceof MenuManager) {
								o2Text = ((MenuManager)o2).getMenuText();
							} else {
								o2Text = o2.toString();
							}
							return o1Text.compareTo(o2Text);
						}
					});
			}
		}
		
		// add them in
		for (Object act : actions) {
			// Entries of any other type are dropped from the menu.
			if (act instanceof IContributionItem) {
				manager.add((IContributionItem)act);
			} else if (act instanceof IAction){
				manager.add((IAction)act);
			}
		}
	}

	/**
	 * Fills the menu with New actions.
	 */
	public void fill(Menu menu, int index) {
		// Check for pop-up.
		if (getParent() instanceof MenuManager) {
			((MenuManager) getParent()).addMenuListener(menuListener);
		}
		
		// If index < 0 then just put it first
		if (index < 0)
			index = 0;

		// fill list
		MenuManager manager = new MenuManager();
		fillMenu(manager);
		// The separator and the New... dialog action are always appended. showDlgAction is only
		// set by initWindow or initView, so without them there is no dialog action.
		manager.add(new Separator());
		if (showDlgAction != null) {
			manager.add(showDlgAction);
		}
		
		IContributionItem[] items = manager.getItems();
		if (items.length != 0) {
			for (int i = 0; i < items.length; i++) {
				// Incrementing index keeps the items in order from the requested position.
				items[i].fill(menu, index++);
			}
		} else {
			MenuItem item = new MenuItem(menu, SWT.NONE, index++);
			item.setText("No New Wizards");
			item.setEnabled(false);
		}
		return;
	}
	
	/*
	 * Overridden to force dynamic menu building.
	 * @see org.eclipse.jface.action.IContributionItem#isDynamic()
	 */
	public boolean isDynamic() {
		return true;
		}

	/**
	 * Return the window that created this sub-menu.
	 */
	public IWorkbenchWindow getWindow(){
		return window;
	}

	/**
	 * Initialize this sub-menu for a workbench window.
	 */
	public void initWindow(IWorkbenchWindow w) {
		window = w;
		if (showDlgAction != null) {
			showDlgAction.dispose();
		}
		showDlgAction =
			ActionFactory.NEW.create(window);
	}

	public void initView(IViewPart v) {
		window = v.getSite().getWorkbenchWindow();
		if (showDlgAction != null) {
			showDlgAction.dispose();
		}
		showDlgAction =
			ActionFactory.NEW.create(window);
	}
			
	/*
	 * @see IContributionItem#dispose()
	 */
	public void dispose() {
		if (showDlgAction != null) {
			showDlgAction.dispose();
			showDlgAction = null;
		}
		super.dispose();
	}

}
