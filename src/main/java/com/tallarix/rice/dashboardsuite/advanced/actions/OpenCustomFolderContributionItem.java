/*
 * Builds a menu that lists saved advanced tree view states and loads the one the user picks. fill
 * makes a throwaway MenuManager and lets fillMenu put entries into it: an optional new-folder
 * action, an import action, a separator, and one action per stored state name. fill then copies
 * each entry into the SWT menu at consecutive positions. Whether initView or initWindow was called
 * decides where a picked state goes. With a view, it loads into that view after asking about
 * unsaved changes. With only a window, it opens in a new view instance.
 */
package com.tallarix.rice.dashboardsuite.advanced.actions;

import com.tallarix.rice.dashboardsuite.Activator;
import com.tallarix.rice.dashboardsuite.advanced.views.AdvancedProductTreeView;
import com.tallarix.rice.fileaccess.utils.StateFileUtils;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;

public class OpenCustomFolderContributionItem extends ContributionItem
{
	private IWorkbenchWindow window;
	private AdvancedProductTreeView view;
	private NewCustomFolderAction newCustomFolderWindowAction;

	/**
	 * Marks the parent manager dirty before each showing, so this dynamic item is filled again and
	 * newly saved states appear.
	 */
	private IMenuListener menuListener = new IMenuListener()
	{
		public void menuAboutToShow(IMenuManager manager)
		{
			manager.markDirty();
		}
	};

	public OpenCustomFolderContributionItem()
	{
		super();
	}

	public OpenCustomFolderContributionItem(IWorkbenchWindow window)
	{
		super();
		initWindow(window);
	}

	public OpenCustomFolderContributionItem(IViewPart view)
	{
		super();
		initView(view);
	}

	/**
	 * Rebuilds the menu from scratch on every call, which is why removeAll runs first. Without it,
	 * entries from an earlier fill would be duplicated.
	 */
	private final void fillMenu(final MenuManager manager)
	{
		manager.removeAll();

		// Only initWindow creates this action, so the view path gets no new-folder entry.
		if(newCustomFolderWindowAction != null)
		{
			manager.add(newCustomFolderWindowAction);
		}

		// State names are read on every fill rather than cached, so the list follows the files on
		// disk.
		String[] storeNames = StateFileUtils.getStateFileNames(AdvancedProductTreeView.STATE_TYPE, false);

		ImportCustomFolderAction importAction = new ImportCustomFolderAction("Import Advanced Tree View");
		if(view != null)
		{
			importAction.init(view);
		}
		else if(window != null)
		{
			importAction.init(window);
		}
		manager.add(importAction);

		// The separator divides the fixed actions from the state list and is added only when at
		// least one state exists.
		if(storeNames.length > 0)
			manager.add(new Separator());

		for (int i = 0; i < storeNames.length; i++)
		{
			// This final copy is what the anonymous action captures. Each entry loads its own
			// state name.
			final String storeName = storeNames[i];

			final Action action = new Action(storeName, Activator.getImageDescriptor("icons/atv/file.gif"))
			{
				public void run()
				{
					// The view branch wins whenever a view was set. initView also sets the window,
					// so the window branch runs only when no AdvancedProductTreeView was given.
					if(view != null)
					{
						if(view.isDirty())
						{
							MessageDialog dialog = new MessageDialog(view.getSite().getShell(), "Save Changes", null, "Would you like to save your changes to " + view.getCustomViewName() + " ?", MessageDialog.QUESTION, new String[] {IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL, IDialogConstants.CANCEL_LABEL}, 0);
							int result = dialog.open();
							// Result indexes follow the button labels array. 0 (Yes) saves through
							// Save As and then loads, and 1 (No) loads without saving. 2 (Cancel)
							// and -1 (the prompt closed with Escape or its close button) abort.
							if(result == 0)
							{
								view.doSaveAs();
							}
							else if(result != 1)
							{
								return;
							}
						}
						view.loadTreeManager(storeName);
					}
					else if(window != null)
					{
						try
						{
							// The secondary id is built from the current time in milliseconds.
							// Each pick therefore normally gets its own view instance instead of
							// reusing an open one.
							IViewPart part = window.getActivePage().showView("com.tallarix.rice.dashboardsuite.advanced.views.AdvancedProductTreeView", "com.tallarix.rice.dashboardsuite.advanced.views.AdvancedProductTreeView." + String.valueOf(System.currentTimeMillis()), IWorkbenchPage.VIEW_ACTIVATE);
							// The state is loaded only if the part returned is really an
							// AdvancedProductTreeView.
							if(part instanceof AdvancedProductTreeView)
							{
								((AdvancedProductTreeView)part).loadTreeManager(storeName);
							}
						}
						catch(PartInitException e)
						{
							MessageDialog.openError(window.getShell(), "Error", "Error opening view:" + e.getMessage());
						}

					}
				}
			};

			manager.add(action);
		}
	}

	public void fill(final Menu menu, int index)
	{
		if(getParent() instanceof MenuManager)
		{
			((MenuManager) getParent()).addMenuListener(menuListener);
		}

		// A negative index becomes 0, so a caller passing -1 gets entries from the top of the
		// menu.
		if(index < 0)
			index = 0;

		MenuManager manager = new MenuManager();
		fillMenu(manager);
		IContributionItem[] items = manager.getItems();

		if(items.length != 0)
		{
			// The index goes up after each item, so items keep their order. For example, a start
			// of 0 with three items fills positions 0, 1 and 2.
			for (int i = 0; i < items.length; i++)
				items[i].fill(menu, index++);
		}
		else
		{
			MenuItem item = new MenuItem(menu, SWT.NONE, index++);
			item.setText("No custom folders");
			item.setEnabled(false);
		}
	}

	/**
	 * Returning true makes the owning manager call fill again when it rebuilds, rather than
	 * keeping the first entries.
	 */
	public boolean isDynamic()
	{
		return true;
	}

	public IWorkbenchWindow getWindow()
	{
		return window;
	}

	public AdvancedProductTreeView getView()
	{
		return view;
	}

	public void initWindow(IWorkbenchWindow window)
	{
		this.window = window;
		newCustomFolderWindowAction = new NewCustomFolderAction(window, "New Advanced Tree View Tab");
	}

	public void initView(IViewPart view)
	{
		// The window is kept even when the part is not an AdvancedProductTreeView. In that case
		// picks open a new view instance.
		this.window = view.getSite().getWorkbenchWindow();
		if(view instanceof AdvancedProductTreeView)
		{
			this.view = (AdvancedProductTreeView) view;
		}
	}
}
