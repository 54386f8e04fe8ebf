/*
 * Toggles the active workbench window between full screen and normal when its command runs, and
 * sets a menu item's check mark from the command's state. execute flips the shell's current full
 * screen flag through the window advisor, then brings the shell to the front. updateElement reads
 * the Boolean value stored under STATE_ID on the command registered as COMMAND_ID. fixOSX reaches
 * the native window behind an SWT shell by reflection, and execute does not call it.
 */
package com.tallarix.rice.dashboardsuite.handlers;

import com.tallarix.rice.dashboardsuite.ApplicationWorkbenchWindowAdvisor;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.State;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.commands.IElementUpdater;
import org.eclipse.ui.menus.UIElement;

/**
 * Handler toggling the full screen state of the active workbench window.
 */
public class FullScreenHandler extends AbstractHandler implements IElementUpdater  {

	public FullScreenHandler() { }

	/* === <Constants> === */
	
	public static final String COMMAND_ID = "com.tallarix.rice.dashboardsuite.commands.fullScreenCommand"; //$NON-NLS-1$
	/**
	 * The command must carry a state under this id, because updateElement calls getValue on it
	 * without a null check.
	 */
	public static final String STATE_ID = "com.tallarix.rice.dashboardsuite.fullscreen.state"; //$NON-NLS-1$

	/* === </Constants> === */
	

	/* === <Operations> === */
	
    /**
     * Adjusts the native OS X window of the shell through reflection: removes 
     * its toolbar, sets its collection behaviour and clears its style mask.
     */
    protected void fixOSX(Shell shell) {
        try {
       		// getField finds only public fields, and it throws rather than returning null when the
       		// field is missing, so a shell without one ends in the catch block below.
       		Field viewField = shell.getClass().getField("view");
       		if (viewField != null) {
       			Object view = viewField.get(shell);
       			if (view != null) {
       				Method windowMethod = view.getClass().getMethod("window");
       				if (windowMethod != null) {
       					Object nsWindow = windowMethod.invoke(view);
           				if (nsWindow != null) {
           					System.out.println("LOOKING FOR setCollectionBehavior");
           					Method tbMethod = null;
           					// Scans every public method and keeps the last one named setToolbar,
           					// whatever its parameter types.
           					for (Method method : nsWindow.getClass().getMethods()) {
           						if (method.getName().equals("setToolbar")) {
           							tbMethod = method;
           						}
           					}
           					if (tbMethod != null) {
           						// Passes one null argument; wrapping it in an Object array stops
           						// null from being read as the whole argument array.
           						tbMethod.invoke(nsWindow, new Object[] { null } );
           					}
           					
       						// The lookup needs a method taking a primitive long exactly, or it
       						// throws NoSuchMethodException.
       						Method colBehavior = nsWindow.getClass().getMethod("setCollectionBehavior", long.class);
       						if (colBehavior != null) {
       							// The int 128 is boxed to Integer, and invoke widens it to the
       							// long parameter.
       							colBehavior.invoke(nsWindow, 128);  // NSWindowCollectionBehaviorFullScreenPrimary = (1 << 7)
       							System.out.println("SHOULD BE GOOD TO GO");
       						} else {
       							System.out.println("NO COLLECTION METHOD");
       						}
           					Method windowStyle = nsWindow.getClass().getMethod("setStyleMask", long.class);
           					if (windowStyle != null) {
           						windowStyle.invoke(nsWindow, 0);
							}
           				} else {
           					System.out.println("NO WINDOW OBJECT");
           				}
       				} else {
       					System.out.println("NO WINDOW METHOD");
       				}
       			} else {
       				System.out.println("NO VIEW OBJECT");
       			}
       		} else {
       			System.out.println("NO VIEW FIELD");        			
       		}
        	
        } catch (Exception ex) {
        	// Any reflective failure ends here, and steps already invoked, such as removing the
        	// toolbar, stay applied.
        	ex.printStackTrace();
        }
    }
	
	/**
     * Translate existing state to inverse state
     */
    public Object  execute(ExecutionEvent  event)  throws ExecutionException  {
		IWorkbench  wb = PlatformUI.getWorkbench();
		if(wb != null)  {
		    IWorkbenchWindow  win = wb.getActiveWorkbenchWindow();
		    if(win != null)  {
		        Shell  shell = win.getShell();
		        if(shell != null)  {
			        // Passes the inverse of the shell's current flag, so each run flips it: false
			        // becomes true, true becomes false.
			        ApplicationWorkbenchWindowAdvisor.getDefault(win).setFullScreen(win, !win.getShell().getFullScreen());
		        	
			        shell.forceActive();
		        }
		    }
		}
		return null;
    }
	
    /**
     * Update check state based on command state
     */
	public void updateElement(UIElement element, Map parameters) {
		ICommandService service = PlatformUI.getWorkbench().getService(
				ICommandService.class);
		Command command = service.getCommand(COMMAND_ID); 
		State state = command.getState(STATE_ID);
		// Left unchecked when the state has no value; a non-Boolean value would throw
		// ClassCastException.
		element.setChecked((state.getValue() != null) && ((Boolean)state.getValue()).booleanValue());
	}

	/* === </Operations> === */


}
