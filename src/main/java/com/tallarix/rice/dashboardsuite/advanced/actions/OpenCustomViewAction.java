/*
 * Provides a pulldown action whose drop-down is the dynamic state list from one shared
 * OpenCustomFolderContributionItem. Either init overload configures that item. init must be called
 * before run, because run reads the window from it. Each menu request builds a fresh SWT Menu, and
 * pressing the button itself pops up the same menu at the mouse cursor.
 */
package com.tallarix.rice.dashboardsuite.advanced.actions;

import com.tallarix.rice.dashboardsuite.Activator;
import com.tallarix.rice.dashboardsuite.advanced.views.AdvancedProductTreeView;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowPulldownDelegate2;

public class OpenCustomViewAction extends Action implements IWorkbenchWindowPulldownDelegate2, IViewActionDelegate
{
	public static final String ID = "com.tallarix.rice.dashboardsuite.advanced.actions.OpenCustomViewAction";
	private IMenuCreator menuCreator;

	private OpenCustomFolderContributionItem contrib = new OpenCustomFolderContributionItem();

	public OpenCustomViewAction(String text, AdvancedProductTreeView view)
	{
		this(text);
		init(view);
	}

	public OpenCustomViewAction(String text)
	{
		this();
		setText(text);
	}

	public OpenCustomViewAction()
	{
		setImageDescriptor(Activator.getImageDescriptor("icons/atv/open.gif"));

		// Holds on to the last menu built and disposes it before creating the next one or on
		// dispose, so only one menu from this creator is alive at a time.
		menuCreator = new IMenuCreator()
		{
			private Menu oldMenu;

			public void dispose()
			{
				if(oldMenu != null)
				{
					oldMenu.dispose();
				}

				contrib.dispose();
			}

			public Menu getMenu(Control parent)
			{
				if(oldMenu != null)
				{
					oldMenu.dispose();
				}

				Menu myMenu = new Menu(parent);
				// The -1 is turned into 0 inside fill, so the entries start at the top of the new,
				// empty menu.
				contrib.fill(myMenu, -1);
				oldMenu = myMenu;
				return myMenu;
			}

			public Menu getMenu(Menu parent)
			{
				if(oldMenu != null)
				{
					oldMenu.dispose();
				}

				Menu myMenu = new Menu(parent);
				contrib.fill(myMenu, -1);
				oldMenu = myMenu;
				return myMenu;
			}
		};

		setMenuCreator(menuCreator);
	}

	public void init(IViewPart view)
	{
		contrib.initView(view);
	}

	public void run()
	{
		Menu menu = getMenu(contrib.getWindow().getShell());
		if(menu != null)
		{
			// The menu is placed at the pointer's current screen position, not beside the button.
			menu.setLocation(contrib.getWindow().getShell().getDisplay().getCursorLocation());
			menu.setVisible(true);
		}
	}

	public void dispose()
	{
		menuCreator.dispose();
	}

	public void init(IWorkbenchWindow window)
	{
		contrib.initWindow(window);
	}

	public void run(IAction action)
	{
		run();
	}

	/**
	 * The menu does not depend on the selection, so selection changes are ignored.
	 */
	public void selectionChanged(IAction action, ISelection selection)
	{
	}

	public Menu getMenu(Menu parent)
	{
		return getMenuCreator().getMenu(parent);
	}

	public Menu getMenu(Control parent)
	{
		return getMenuCreator().getMenu(parent);
	}
}
