/*
 * Contract for opening workbench windows and editors, and for creating loader panels.
 */
package com.tallarix.rice.dashboardsuite;

import com.tallarix.swingbean.ILoaderPanel;

import org.eclipse.ui.IWorkbench;

public interface IWindowManager {

	public boolean openWindows(IWorkbench workbench);

	public boolean openEditor(Object obj);
	
	public ILoaderPanel createLoaderPanel();
	
}
