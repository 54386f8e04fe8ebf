/*
 * Opens Eclipse editors for objects looked up by a string id, and passes files on to the workbench
 * advisor. A string is resolved through the identifiable-object registry and turned into an
 * editable object by adapter or by cast. The editor for that object is then opened on the UI
 * thread.
 */
package com.tallarix.rice.dashboardsuite;

import com.tallarix.rice.dashboardsuite.editor.IEditableObject;
import com.tallarix.rice.dashboardsuite.identifiable.IIdentifiableObject;
import com.tallarix.rice.dashboardsuite.identifiable.IdentifiableObjectRegistry;
import com.tallarix.rice.dashboardsuite.identifiable.IdentifiableObjectRegistryFactory;
import com.tallarix.swingbean.ILoaderPanel;
import com.tallarix.swingbean.LoaderPanel;

import java.io.File;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class DBEclipseWindowManager implements IWindowManager {

	public DBEclipseWindowManager() {
	}
	
	@Override
	public boolean openWindows(IWorkbench workbench) {
		// Always false, because this manager opens no windows.
		return false;
	}
	
	@Override
	public boolean openEditor(Object obj) {
		String strObj = null;
		if (obj instanceof String) {
			strObj = (String) obj;
			IdentifiableObjectRegistry reg = IdentifiableObjectRegistryFactory.getIdentifiableObjectRegistry();
			if(reg!=null) {
				IIdentifiableObject iObj = reg.findIdentifiableObject(strObj);
				IEditableObject tmpEditObj = null;
				// The adapter result takes precedence; the direct cast below is used only when
				// adaptation yields null.
				if(iObj instanceof IAdaptable) {
					tmpEditObj = ((IAdaptable) iObj).getAdapter(IEditableObject.class);
				}
				if(tmpEditObj==null && iObj instanceof IEditableObject) {
					tmpEditObj = (IEditableObject) iObj;
				}
				if(tmpEditObj!=null) {
					if(tmpEditObj.isEditorEnabled() && !Display.getDefault().isDisposed()) {
						final IEditableObject editObj = tmpEditObj;
						Runnable runnable = new Runnable() {

							public void run() {
								if(!Display.getCurrent().isDisposed()) {
									if(PlatformUI.isWorkbenchRunning()) {
										// Enablement is checked again because, under asyncExec,
										// the run can happen after it has changed.
										if(editObj.isEditorEnabled()) {
											
											IWorkbenchWindow win = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
											if (win != null) {
												try {
													// Failures are only printed, so openEditor still
													// returns true.
													win.getActivePage().openEditor(editObj.getEditorInput(), editObj.getEditorID(), true);
												} catch (PartInitException e) {
													e.printStackTrace();
												}
											}
											
										}
									}
								}
							}
						};
						
						// Run on the UI thread: post asynchronously when called from another thread
						if(Display.getCurrent()==null) {
							Display.getDefault().asyncExec(runnable);
						}
						else {
							runnable.run();
						}
						return true;
					}
				}
			}
		}
		else if (obj instanceof File) {
			// The absolute path is handed over and true is returned without checking any outcome.
			ApplicationWorkbenchAdvisor.requestFileOpen(((File) obj).getAbsolutePath());
			return true;
		}
		// Reached for null or other types, no registry, an unresolved id, a disabled editor or a
		// disposed display.
		return false;
	}

	@Override
	public ILoaderPanel createLoaderPanel() {
		return new LoaderPanel();
	}
}
