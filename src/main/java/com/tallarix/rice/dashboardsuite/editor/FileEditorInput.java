/*
 * Wraps a file as an editor input, found either directly from a path or, when a plugin ID is
 * given, through that bundle's user file store via IOUtils. Both constructors and both setState
 * overloads store the image and then call initFile, which sets fileImpl. Whether fileImpl resolved
 * decides existence, name, adaptability and persistability. FileEditorInputFactory rebuilds an
 * instance from the saved memento through the no-argument constructor and restoreState, which
 * resolves the file again.
 */
package com.tallarix.rice.dashboardsuite.editor;

import com.tallarix.rice.dashboardsuite.util.IConditionallyPersistableElement;
import com.tallarix.rice.fileaccess.utils.IOUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPersistableElement;
import org.osgi.framework.Bundle;

public class FileEditorInput implements IEditorInput, IConditionallyPersistableElement {
    
    private URL imageURL;
    private ImageDescriptor desc;
    private String path;
    private String pluginID;
    /**
     * exists, getName, getAdapter, saveState and isPersistable all branch on this being null.
     */
    private File fileImpl;
    
    public FileEditorInput() {
        
    }
    
    /**
     * this constructor does not use a plugin reference; the path is used directly as a file
     */
    public FileEditorInput(URL descURL, String path) {
        setState(descURL,path);
    }
    
    /**
     * this constructor uses a plugin reference to resolve the path in the plugin's user file store
     */
    public FileEditorInput(URL descURL, String path, String pluginID) {
        setState(descURL,path,pluginID);
    }
    
    public File getFile(){
        return fileImpl;
    }
    
    /**
     * Sets the file directly rather than through initFile, and drops any plugin, so a later save
     * and restore resolves the absolute path as a plain file. The image is kept, and a null file
     * throws when its path is read.
     */
    public void setFile(File file){
        this.fileImpl = file;
        this.pluginID = null;
        this.path = file.getAbsolutePath();
    }
    
    /**
     * does not use a plugin reference; the path is used directly as a file
     */
    public void setState(URL descURL, String path) {
        this.pluginID=null;
        this.path=path;
        this.imageURL = descURL;
        this.desc = ImageDescriptor.createFromURL(descURL);
        initFile();
    }
    
    /**
     * uses a plugin reference to resolve the path in the plugin's user file store
     */
    public void setState(URL descURL, String path, String pluginID) {
        this.path=path;
        this.pluginID=pluginID;
        this.imageURL = descURL;
        this.desc = ImageDescriptor.createFromURL(descURL);
        initFile();
    }
    
    /**
     * fileImpl is left as it was when the bundle is not installed or the store lookup returns
     * null, so a failed lookup on a reused instance keeps the earlier file.
     */
    protected void initFile(){
    	//resolve the file through the plugin's user file store, or directly from the path
    	if(pluginID!=null){
            Bundle plug = Platform.getBundle(pluginID);
	        if(plug!=null){
	            IFileStore store = IOUtils.getUserPluginFileStore(path, plug);
	            if(store!=null) {
	                try {
	                	// With no option flags, toLocalFile returns null for a store that is not
	                	// local, leaving fileImpl null.
	                	this.fileImpl = store.toLocalFile(0, new NullProgressMonitor());
					} catch (CoreException ce) {
						//do nothing
					}
	            }
	        }
	    }
		else if(path!=null){
			this.fileImpl=new File(path);
		}
    }

	@Override
    public int hashCode() {
        // Uses the same three fields that equals compares, leaving out the image; with all three
        // null the result is 31*(31*(31*1+0)+0)+0 = 29791.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((fileImpl == null) ? 0 : fileImpl.hashCode());
        result = prime * result + ((path == null) ? 0 : path.hashCode());
        result = prime * result + ((pluginID == null) ? 0 : pluginID.hashCode());
        return result;
    }

	@Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires an exact class match, so a subclass instance is never equal to a
        // FileEditorInput.
        if (getClass() != obj.getClass())
            return false;
        FileEditorInput other = (FileEditorInput) obj;
        if (fileImpl == null) {
            if (other.fileImpl != null)
                return false;
        } else if (!fileImpl.equals(other.fileImpl))
            return false;
        if (path == null) {
            if (other.path != null)
                return false;
        } else if (!path.equals(other.path))
            return false;
        if (pluginID == null) {
            if (other.pluginID != null)
                return false;
        } else if (!pluginID.equals(other.pluginID))
            return false;
        return true;
    }

	public Object getAdapter(Class adapter) {
        if(IEditorInput.class.equals(adapter))
            return this;
        // Adapts to IPersistableElement only once a file has resolved, matching isPersistable.
        if(IPersistableElement.class.equals(adapter)){
        	if(fileImpl!=null)
        		return this;
        }
        return null;
    }
    
    public boolean exists() {
        if(fileImpl == null)
            return false;
        
        return fileImpl.exists();
    }
    
    public ImageDescriptor getImageDescriptor() {
        return desc;
    }
    
    public String getName() {
    	// Without a resolved file, a fixed placeholder name is shown, and the tooltip follows it.
    	if(fileImpl == null)
    		return "New myInterface";
        
		return fileImpl.getName();
    }
    
    public IPersistableElement getPersistable() {
        return this;
    }
    
    public String getToolTipText() {
        return getName();
    }
    
    public void saveState(IMemento memento) {
    	// Nothing is written without a resolved file. The imageURL key is written only when a URL
    	// was given, and restoreState treats its absence as no URL.
    	if(fileImpl==null)
    		return;
        if(imageURL!=null)
            memento.putString("imageURL",imageURL.toExternalForm());
        memento.putString("path", path);
        if(pluginID!=null){
            memento.putString("plugin", pluginID);
        }
    }
    
    public String getFactoryId() {
        return FileEditorInputFactory.ID;
    }
    
    public void restoreState(IMemento memento) {
        String path=memento.getString("path");
        String pluginID=memento.getString("plugin");
        URL imageURL=null;
        try {
            imageURL=new URL(memento.getString("imageURL"));
        } catch (MalformedURLException e) {
        }
        // Uses the three-argument setState even when no plugin was saved; pluginID is then null,
        // so initFile treats the path as a plain file.
        this.setState(imageURL,path,pluginID);
    }

	@Override
	public boolean isPersistable() {
		if(fileImpl!=null)
			return true;
		return false;
	}
}
