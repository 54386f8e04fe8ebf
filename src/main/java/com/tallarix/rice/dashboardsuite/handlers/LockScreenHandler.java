package com.tallarix.rice.dashboardsuite.handlers;

import com.tallarix.rice.dashboardsuite.system.DBHelper;
import com.tallarix.rice.dashboardsuite.system.IWindowManager;

import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.commands.IElementUpdater;
import org.eclipse.ui.menus.UIElement;

/**
 * Handler that locks the screen through the window manager.
 */
public class LockScreenHandler extends AbstractHandler implements IElementUpdater  {

	public LockScreenHandler() { }

	/* === <Constants> === */
	
	public static final String COMMAND_ID = "com.tallarix.rice.dashboardsuite.commands.lockScreenCommand"; //$NON-NLS-1$

	/* === </Constants> === */
	
	
	/* === <Operations> === */
	
	
	/**
     * Set state to locked
     */
    public Object  execute(ExecutionEvent  event)  throws ExecutionException  {
    	// With no window manager, the command does nothing and still completes normally.
    	IWindowManager manager = DBHelper.getDefault().getWindowManager();
    	if (manager != null)
    		manager.setLockscreenState(true);
		return null;
    }
	
    /**
     * No element state to update.
     */
	public void updateElement(UIElement element, Map parameters) {
		//do nothing
	}
	/* === </Operations> === */


}
