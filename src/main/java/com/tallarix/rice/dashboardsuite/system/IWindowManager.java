package com.tallarix.rice.dashboardsuite.system;

import com.tallarix.swingbean.ILoaderPanel;

import java.awt.Rectangle;
import java.beans.PropertyChangeListener;

import org.eclipse.ui.IWorkbench;

/**
 * Looked up by DBHelper.getWindowManager from the OSGi registry. The desktop implementation fires
 * a "lockscreen" property event when the lock state changes.
 */
public interface IWindowManager {

	/**
	 * Opens and displays the application windows.
	 */

	public boolean openWindows(IWorkbench workbench);
	
	/**
	 * Opens an editor for the given object.
	 * 
	 * @param obj object to open an editor for
	 * @return true if an editor was opened or requested
	 */
	public boolean openEditor(Object obj);

	/**
	 * Closes an editor for the given object obtained from the opened editor.
	 * 
	 * @param o Object to reference the opened editor
	 * @returns true if able to close the editor
	 */
	public boolean closeEditor(Object o);
	/**
	 * Creates a loader panel to prompt an indeterminate progress meter when long operations are taking place.
	 * 
	 * @return ILoaderPanel prompting an indeterminate progress meter 
	 */
	public ILoaderPanel createLoaderPanel();
	/**
	 * Retrieves the dimensions, location and size of the window.
	 * @return Rectangle dimensions of the window
	 */

	public Rectangle getWindowBounds();
	/**
	 * Shows or hides the bottom navigation bar 
	 */
	public void setNavigationBarVisible(boolean b);

	/**
	 * Returns whether the navigation bar is visible.
	 */
	public boolean isNavigationBarVisible();
	
	/**
	 * Notification of a change to the window manager.
	 *  
	 * @param propertyName the name of the property to add the listener to.
	 * @param listener property listener to register
	 */
	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener);
	
	
	
	/**
	 * Removes property change listener added to IWindowManager
	 * @param listener property listener to remove
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener);
	
	/**
	 * Sets the lockscreen state.
	 * 
	 * @param state true to lock the screen, false to unlock it
	 */
	public void setLockscreenState(boolean state);
	
	/**
	 * Returns whether the panel has been locked via the lockscreen.
	 * @return boolean is the lockscreen
	 */
	public boolean isScreenLocked();

	

}
