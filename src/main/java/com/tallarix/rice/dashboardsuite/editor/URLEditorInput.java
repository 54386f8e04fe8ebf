package com.tallarix.rice.dashboardsuite.editor;

import com.tallarix.rice.dashboardsuite.util.IConditionallyPersistableElement;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPersistableElement;
import org.osgi.framework.Bundle;

/**
 * This implementation of IEditorInput can be used to contruct an editor input
 * from a URL and allows for the editor input to be persistable.
 * <p>
 * The URL should be something that accesses a file, not a class.
 */
public class URLEditorInput implements IEditorInput, IConditionallyPersistableElement {
    private URL imageURL;
    private ImageDescriptor desc;
    private String path;
    private String name;
    private String bundleID;
    private URL fileImpl;

    /**
     * Default constructor for a UrlEditorInput.   Must set state with 
     * <code>setState</code> before input can be used.
     */
    public URLEditorInput() {
        super();
    }

    /**
     * Constructor for a UrlEditorInput given an image url, path and name.
     * 
     * @param descURL the url for the associated image descriptor
     * @param path the file path
     * @param name the name associated with the file
     */
    public URLEditorInput(URL descURL, String path, String name) {
        super();
        setState(descURL, path, name);
    }

    /**
     * Constructor for a UrlEditorInput given an image url, path, name, and bundle ID.
     * 
     * @param descURL the url for the associated image descriptor
     * @param path the plug-in relative path
     * @param name the name associated with the file
     * @param id the ID of the bundle containing the resource
     */
    public URLEditorInput(URL descURL, String path, String name, String id) {
        super();
        setState(descURL, path, name, id);
    }

    /**
     * Returns the underlying file.
     * 
     * @return file
     */
    public URL getFile() {
    	return fileImpl;
    }

    /**
     * Clears the bundle and stores the external form as the path, so a restore rebuilds the same
     * URL through initFile's non-bundle branch. A null file throws NullPointerException.
     */
    public void setFile(URL file) {
    	fileImpl = file;
    	bundleID = null;
    	path = file.toExternalForm();
    }
    
    /**
     * Spaces are encoded so the path parses as a URL, e.g. "a b.xml" becomes "a%20b.xml". The
     * bundle variant keeps the path verbatim because it is bundle-relative.
     */
    public void setState(URL descURL, String path, String name) {
    	bundleID = null;
    	this.path = path.replace(" ", "%20");
    	this.name = name;
        imageURL = descURL;
        desc = ImageDescriptor.createFromURL(descURL);
        initFile();
    }
    
    public URL getImageDescriptorURL() {
        return imageURL;
    }
    
    public void setState(URL descURL, String path, String name, String id) {
    	this.path = path;
    	this.name = name;
    	bundleID = id;
        imageURL = descURL;
        desc = ImageDescriptor.createFromURL(descURL);
        initFile();
    }

    /**
     * When the bundle is not installed or the URL is malformed, fileImpl keeps its previous value.
     */
    protected void initFile() {
    	if (bundleID != null) {
	    	Bundle bundle = Platform.getBundle(bundleID);
	        if (bundle != null)
	        	fileImpl = bundle.getResource(path);
    	} else {
    		if (path != null)
    			try {
    				fileImpl = new URL(path);
    			} catch (MalformedURLException e) {}
    	}
    }
    
    /*
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Uses the same three fields as equals. Name and image are ignored, so inputs for the same
        // file are equal.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((fileImpl == null) ? 0 : fileImpl.hashCode());
        result = prime * result + ((path == null) ? 0 : path.hashCode());
        result = prime * result + ((bundleID == null) ? 0 : bundleID.hashCode());
        return result;
    }

    /*
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        final URLEditorInput other = (URLEditorInput) obj;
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
        if (bundleID == null ) {
        	if (other.bundleID != null)
        		return false;
        } else if (!bundleID.equals(other.bundleID))
        	return false;
        return true;
    }

    /*
     * @see org.eclipse.core.runtime.PlatformObject#getAdapter(java.lang.Class)
     */
    public Object getAdapter(Class adapter) {
        if (IEditorInput.class.equals(adapter))
            return this;
        // Offered as persistable only once a file has resolved, matching isPersistable.
        if (IPersistableElement.class.equals(adapter) && fileImpl != null)
        	return this;
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IEditorInput#exists()
     */
    public boolean exists() {
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IEditorInput#getImageDescriptor()
     */
    public ImageDescriptor getImageDescriptor() {
        // Rebuilds the descriptor lazily if it was not created.
        if (desc == null && imageURL != null )
            desc = ImageDescriptor.createFromURL(imageURL);
        return desc;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IEditorInput#getName()
     */
    public String getName() {
        return name;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IEditorInput#getPersistable()
     */
    public IPersistableElement getPersistable() {
        return this;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.ui.IEditorInput#getToolTipText()
     */
    public String getToolTipText() {
        return getName();
    }

 
    /*
     * @see org.eclipse.ui.IPersistable#saveState(org.eclipse.ui.IMemento)
     */
    public void saveState(IMemento memento) {
        // Nothing is written without a resolved file. The image URL is optional and restores as
        // null when absent.
        if (fileImpl == null)
            return;
        if (imageURL != null)
            memento.putString("imageURL", imageURL.toExternalForm());
        memento.putString("path", path);
        memento.putString("name", name);
        if (bundleID != null)
        	memento.putString("bundle", bundleID);
    }

    /*
     * @see org.eclipse.ui.IPersistableElement#getFactoryId()
     */
    public String getFactoryId() {
        return URLEditorInputFactory.ID;
    }

    /**
     * Restores the state of a UrlEditorInput.
     * 
     * @param memento the memento containing the UrlEditorInput state
     */
    public void restoreState(IMemento memento) {
        String path = memento.getString("path");
        String bundle = memento.getString("bundle");
        String name = memento.getString("name");
        URL imageURL = null;
		try {
			// A missing key yields a null spec, which URL rejects with MalformedURLException,
			// leaving imageURL null.
			imageURL = new URL(memento.getString("imageURL"));
		} catch (MalformedURLException e) {
			// ignore.
		}
        // The four-argument form keeps the saved path verbatim, which is already encoded, so it is
        // not encoded twice.
        setState(imageURL, path, name, bundle);
    }

	/*
	 * @see com.tallarix.rice.dashboardsuite.util.IConditionallyPersistableElement#isPersistable()
	 */
	public boolean isPersistable() {
		if (fileImpl != null)
			return true;
		return false;
	}
}
