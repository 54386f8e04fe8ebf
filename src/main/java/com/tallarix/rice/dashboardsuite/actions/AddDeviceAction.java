package com.tallarix.rice.dashboardsuite.actions;

import com.tallarix.rice.dashboardsuite.Activator;

import org.eclipse.jface.action.Action;

/**
 * Used to add a device from the TreeEditor View.
 * 
 *
 */
public class AddDeviceAction extends Action {

    /**
     * The unique <code>String</code> identifier for this <code>Action</code>.
     */
    public static final String ACTION_ID = "com.tallarix.rice.dashboardsuite.actions." +
        "AddDeviceAction";

    /**
     * A <code>AddDeviceAction</code> instatiation.
     * 
     * @param actionText the text associated with the action
     */
    public AddDeviceAction(String actionText) {
        // The drop-down style gives the action a menu arrow. run itself does nothing.
        super(actionText, Action.AS_DROP_DOWN_MENU);
        // ACTION_ID serves as both the action ID and the command definition ID.
        setId(ACTION_ID);
        setActionDefinitionId(ACTION_ID);
        setImageDescriptor(Activator.getImageDescriptor("/icons/add-device.gif"));
    }

    /**
     * Does nothing.
     */
    @Override
    public void run() {
    }

}
