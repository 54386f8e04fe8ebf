/*
 * Provides a checkbox action that mirrors and controls whether the view shows its device list. The
 * constructor registers a property listener on the view and sets the first check state. run pushes
 * the checked state to the view. Changes made from elsewhere come back through the listener, and
 * dispose removes it.
 */
package com.tallarix.rice.dashboardsuite.advanced.actions;

import com.tallarix.rice.dashboardsuite.Activator;
import com.tallarix.rice.dashboardsuite.advanced.views.AdvancedProductTreeView;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IPropertyListener;

public class ToggleDeviceListVisibleAction extends Action
{
	public static final String ACTION_ID = "com.tallarix.rice.dashboardsuite.advanced.actions.ToggleDeviceListVisibleAction";

	private AdvancedProductTreeView view;

	private IPropertyListener pListener = new IPropertyListener()
	{
		public void propertyChanged(Object source, int propId)
		{
			// Events from other sources or for other properties are ignored.
			if(source == view && propId == AdvancedProductTreeView.PROP_DEVICE_LIST_VISIBLE)
			{
				refreshCheck();
			}
		}
	};

	public ToggleDeviceListVisibleAction(String text, AdvancedProductTreeView view)
	{
		super(text, AS_CHECK_BOX);
		this.view = view;
		this.view.addPropertyListener(pListener);

		setImageDescriptor(Activator.getImageDescriptor("/icons/settings-16.png"));

		refreshCheck();
	}

	public void refreshCheck()
	{
		setChecked(view.isDeviceListVisible());
	}

	public void run()
	{
		// For a checkbox action the check state has already been toggled before run, so isChecked
		// holds the new value the user wants.
		view.setDeviceListVisible(isChecked());
	}

	public void dispose()
	{
		if(view != null)
		{
			view.removePropertyListener(pListener);
		}
	}
}
