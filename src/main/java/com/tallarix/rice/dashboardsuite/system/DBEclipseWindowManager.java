/*
 * Bridges dashboard window requests to the desktop Eclipse workbench. It opens editors for
 * registry objects and files, hands web addresses to the system browser, closes workbench parts,
 * and shows a modal Swing lockscreen dialog. Work moves between threads: workbench calls run on
 * the SWT display thread through asyncExec when the caller is elsewhere, and the dialog is built
 * and shown on the Swing event dispatch thread. The isLocked flag and firePropertyChange come from
 * AbstractWindowManager, and setLockscreenState updates that flag and fires "lockscreen" only when
 * the state changes.
 */
package com.tallarix.rice.dashboardsuite.system;

import com.tallarix.rice.dashboardsuite.ApplicationWorkbenchAdvisor;
import com.tallarix.rice.dashboardsuite.editor.IEditableObject;
import com.tallarix.rice.dashboardsuite.identifiable.IIdentifiableObject;
import com.tallarix.rice.dashboardsuite.identifiable.IdentifiableObjectRegistry;
import com.tallarix.rice.dashboardsuite.identifiable.IdentifiableObjectRegistryFactory;
import com.tallarix.swingbean.ILoaderPanel;
import com.tallarix.swingbean.LoaderPanel;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.Rectangle;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.JDialog;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class DBEclipseWindowManager extends AbstractWindowManager {
	/**
	 * The modal JDialog used to display the lockscreen when a device is being locked.
	 */
	private JDialog lockscreenWindow = null;

	
	





	/* (non-Javadoc)
	 * @see com.tallarix.rice.dashboardsuite.system.IWindowManager#openWindows(org.eclipse.ui.IWorkbench)
	 */
	@Override
	public boolean openWindows(IWorkbench workbench) {
		
		// No workbench windows are opened here, and callers always get false.
		return  false;		
	}

	/* (non-Javadoc)
	 * @see com.tallarix.rice.dashboardsuite.system.IWindowManager#openEditor(java.lang.Object)
	 */
	@Override
	public boolean openEditor(Object obj)
	{
		String strObj = null;
		if ( obj instanceof String ) {
			strObj = (String) obj;
			IdentifiableObjectRegistry reg = IdentifiableObjectRegistryFactory.getIdentifiableObjectRegistry();

			if(reg != null){
				IIdentifiableObject iObj = reg.findIdentifiableObject(strObj);
				if(iObj == null && (strObj.toLowerCase().startsWith("http://") || strObj.toLowerCase().startsWith("https://")))
				{
					try
					{
						Desktop.getDesktop().browse(new URI(strObj));
					}
					catch(IOException ioE)
					{
						//Do nothing just push on.
					} catch (URISyntaxException e) {
						//Do nothing just push on.
					}
				}

				IEditableObject tmpEditObj = null;

				// The adapter lookup wins; only when it yields null is the object itself used, if
				// it implements IEditableObject.
				if(iObj instanceof IAdaptable)
				{
					tmpEditObj = ((IAdaptable)iObj).getAdapter(IEditableObject.class);
				}

				//The object itself was an instance of an IEditableObject
				if(	tmpEditObj == null && iObj instanceof IEditableObject) tmpEditObj = (IEditableObject) iObj;

				if(tmpEditObj != null &&  tmpEditObj.isEditorEnabled() && !Display.getDefault().isDisposed())
				{
					
					final IEditableObject editObj = tmpEditObj;
					Runnable runnable = new Runnable() {
						
						@Override
						public void run() {
							// These checks are repeated because, through asyncExec, this code runs
							// later, when the display, the workbench or the object's editor flag
							// may have changed.
							if(!Display.getCurrent().isDisposed() && PlatformUI.isWorkbenchRunning() && editObj.isEditorEnabled()){
								IWorkbenchWindow win = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
								if(win != null){
									try {
										win.getActivePage().openEditor(editObj.getEditorInput(), editObj.getEditorID(), true);
									} catch (PartInitException e) {
										e.printStackTrace();
									}
								}
							}

						}
					};


					// Display.getCurrent() is null off the SWT UI thread, so the open is posted to
					// the default display; on the UI thread it runs at once. True is returned as
					// soon as it is scheduled, not when the editor actually opens.
					if(Display.getCurrent() == null)
					{
						Display.getDefault().asyncExec(runnable);
					}
					else
					{
						runnable.run();
					}
					return true;
				}
			}
		}
		else
		if ( obj instanceof File ) {
			File file = (File) obj;

			// Files are handed over by absolute path and reported as opened straight away.
			ApplicationWorkbenchAdvisor.requestFileOpen( file.getAbsolutePath());
			return true;
		}

		return false;
	}

	/* (non-Javadoc)
	 * @see com.tallarix.rice.dashboardsuite.system.IWindowManager#closeEditor(java.lang.Object)
	 */
	@Override
	public boolean closeEditor(final Object o) {
		if(o instanceof IWorkbenchPart)
		{
			// Off the UI thread the method re-posts itself to the display and returns true before
			// the part is closed.
			if(Display.getCurrent() == null && !Display.getDefault().isDisposed())
			{
				Display.getDefault().asyncExec(new Runnable() {

					@Override
					public void run() {
						closeEditor(o);
					}
				});
				return true;
			}
			else
			{			
				if(!Display.getCurrent().isDisposed())
				{
					// Editors are closed with save set to true and views are hidden; any other
					// workbench part still yields true.
					if (o instanceof IEditorPart) {
						IEditorPart part = (IEditorPart)o;
						part.getSite().getPage().closeEditor(part, true);
					}
					else if (o instanceof IViewPart) {
						IViewPart part = (IViewPart)o;
						part.getSite().getPage().hideView(part);
					}
					return true;
				}
			}
		}
		else if(o instanceof Component)
		{
			JRootPane root = SwingUtilities.getRootPane((Component)o);
			if(root != null)
			{
				// Swing components are mapped back to a workbench part through the root pane's
				// "part" client property; if that is null, the recursive call matches no branch
				// and returns false.
				Object partObj = root.getClientProperty("part");

				return closeEditor(partObj);
			}
		}
		return false;		
	}

	/* (non-Javadoc)
	 * @see com.tallarix.rice.dashboardsuite.system.IWindowManager#createLoaderPanel()
	 */
	@Override
	public ILoaderPanel createLoaderPanel()
	{
		return new LoaderPanel();
	}
	
	/* (non-Javadoc)
	 * @see com.tallarix.rice.dashboardsuite.system.IWindowManager#setNavigationBarVisible(boolean)
	 */
	@Override
	public void setNavigationBarVisible(boolean b) {
		// No nav bar to show/hide on desktop.
		
	}

	/* (non-Javadoc)
	 * @see com.tallarix.rice.dashboardsuite.system.IWindowManager#getWindowBounds()
	 */
	@Override
	public Rectangle getWindowBounds() {
		// Not implemented for desktop. The lockscreen dialog sizes to the monitor's client area.
		return null;
	}

	/* (non-Javadoc)
	 * @see com.tallarix.rice.dashboardsuite.system.IWindowManager#setLockscreenState(boolean)
	 */
	@Override
	public void setLockscreenState(final boolean state) {
		if(state)
		{
			// Lock requests are first moved to the event dispatch thread. From there the monitor
			// bounds are read on the SWT thread, and the dialog is then created back on the event
			// dispatch thread.
			if(!SwingUtilities.isEventDispatchThread())
			{
				SwingUtilities.invokeLater(new Runnable(){

					@Override
					public void run() {
						setLockscreenState(state);
					}			
				});
				return;
			}
			Display.getDefault().asyncExec(new Runnable(){				
				@Override
				public void run() {
					IWorkbench wb = PlatformUI.getWorkbench();
					if(wb != null)
					{
						IWorkbenchWindow win = wb.getActiveWorkbenchWindow();
						if(win != null)
						{
							Shell shell = win.getShell();
							
							
							if(shell != null) 
							{
								// The dialog covers the client area of the monitor that holds the
								// active workbench window's shell.
								final org.eclipse.swt.graphics.Rectangle r = shell.getMonitor().getClientArea();	
								
								if(!SwingUtilities.isEventDispatchThread()) {						
	
									SwingUtilities.invokeLater(new Runnable(){
	
										@Override
										public void run() {
											// A second lock keeps the dialog already shown, and an
											// unlock that came first leaves none.
											if(lockscreenWindow != null || !isLocked) return;
											lockscreenWindow = new LockscreenWindowDialog(r);
											// The dialog is modal, so this call does not return
											// until the dialog is hidden by an unlock.
											lockscreenWindow.setVisible(true);
										}						
									});
								}
							}
						}
					}
				}
	
					
			
		});
		}
		else
		{
			// Unlocking hides, disposes and drops the dialog; with none showing nothing happens.
			if(lockscreenWindow != null)
			{
				// Unlocking runs directly on the calling thread, with no hand-off to the event
				// dispatch thread.
				lockscreenWindow.setVisible(false);
				lockscreenWindow.dispose();
				lockscreenWindow = null;
			}
		}
		// isLocked is set here, on the calling thread, before the posted dialog task runs, which
		// is why that task checks it. The event carries the old and new values only when they
		// differ.
		if(isLocked != state) firePropertyChange("lockscreen",  isLocked, !isLocked);
		isLocked = state;
	}
}
