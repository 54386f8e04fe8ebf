/*
 * Represents one file in the tree, whose default action opens it with the handler registered for
 * its extension. The constructor reads the "file-extension" and "file" settings and fetches
 * handler info from FileExtensionHandlerRegistry once. The icon methods reuse that info's
 * contributing bundle and icon path, and FileOpenAction instantiates the handler on its first run.
 */
package com.tallarix.rice.dashboardsuite.util;

import com.tallarix.common.connection.ConnectionSettings;
import com.tallarix.rice.dashboardsuite.tree.IActionProvider;
import com.tallarix.rice.dashboardsuite.tree.TreeObject;

import java.io.File;
import java.net.URL;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class FileOpenTreeObject extends TreeObject implements IImageDescriptorProvider, IURLImageDescriptorProvider, IActionProvider {
	private File file;
	private FileOpenAction action;
	private ConnectionSettings settings;
	public class FileOpenAction extends Action
	{
		private IFileExtensionHandler handler;
		@Override
		public void run() {
			try {
				if (handler == null ) {
					// The handler is instantiated on the first run and cached; a CoreException
					// from creating it or from openFile is printed and the run ends.
					handler = handlerInfo.getHandler();
				}
				handler.openFile(file.getPath());
			} catch (CoreException e) {
				e.printStackTrace();
			}
		}
	}
	
	private FileExtensionHandlerRegistry.ExtensionHandlerInfo handlerInfo = null;
	
	public FileOpenTreeObject(ConnectionSettings settings) throws CoreException
	{
		super();
		this.settings = settings;
		String extension = settings.getSetting("file-extension");
		if (extension == null)
		{
			throw new IllegalArgumentException("Missing file extension");
		}
		handlerInfo = FileExtensionHandlerRegistry.getDefault().getExtensionInfo(extension);
		if (handlerInfo == null)
		{
			throw new IllegalArgumentException("No handlers registered for " + extension);
		}
		this.file = new File(settings.getSetting("file"));
		action = new FileOpenAction();
	}

	@Override
	public IAction getDefaultAction() {
		return action;
	}

	@Override
	public URL getIconURL(int size) {
		// The size argument is not used, so every size gets the same icon.
		return Platform.getBundle(handlerInfo.getBundleName()).getEntry(handlerInfo.getIconPath());
	}

	@Override
	public ImageDescriptor getImageDescriptor(int size) {
		return AbstractUIPlugin.imageDescriptorFromPlugin(handlerInfo.getBundleName(), handlerInfo.getIconPath());
	}
	
	@Override
	public String getDisplayName() {
		// Only the last path element is shown, so /data/report.csv displays as report.csv.
		return file.getName();
	}
}
