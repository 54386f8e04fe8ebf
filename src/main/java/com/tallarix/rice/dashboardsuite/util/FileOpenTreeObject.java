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
	private ConnectionSettings cs;
	public class FileOpenAction extends Action
	{
		private IFileExtensionHandler handler;
		@Override
		public void run() {
			try {
				// The handler is loaded on the first run and reused; if loading throws, it stays
				// null and the next run tries again.
				if (handler == null ) {
					handler = h.getHandler();
				}
				handler.openFile(file.getPath());
			} catch (CoreException e) {
				e.printStackTrace();
			}
		}
	}
	
	private FileExtensionHandlerRegistry.ExtensionHandlerInfo h = null;
	
	public FileOpenTreeObject(ConnectionSettings cs) throws CoreException
	{
		super();
		this.cs = cs;
		// The handler info is resolved once here, so later registry reloads do not change it for
		// this object.
		String extension = cs.getSetting("file-extension");
		if (extension == null)
		{
			throw new IllegalArgumentException("Missing file extension");
		}
		h = FileExtensionHandlerRegistry.getDefault().getExtensionInfo(extension);
		if (h == null)
		{
			throw new IllegalArgumentException("No handlers registered for " + extension);
		}
		// A missing "file" setting makes the File constructor throw NullPointerException.
		this.file = new File(cs.getSetting("file"));
		action = new FileOpenAction();
	}

	@Override
	public IAction getDefaultAction() {
		return action;
	}

	@Override
	public URL getIconURL(int size) {
		// The size is ignored and the icon path is resolved inside the contributing bundle.
		return Platform.getBundle(h.getBundleName()).getEntry(h.getIconPath());
	}

	@Override
	public ImageDescriptor getImageDescriptor(int size) {
		return AbstractUIPlugin.imageDescriptorFromPlugin(h.getBundleName(), h.getIconPath());
	}
	
	@Override
	public String getDisplayName() {
		return file.getName();
	}
}
