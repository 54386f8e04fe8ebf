/*
 * Editor input carrying only a name, an image and a fixed existence flag, with no backing content.
 * saveState writes the flag, the name and, if present, the image URL to a memento. getFactoryId
 * names EmptyEditorInputFactory, which creates an instance through the no-argument constructor and
 * fills it with restoreState.
 */
package com.tallarix.rice.dashboardsuite.editor;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPersistableElement;

public class EmptyEditorInput implements IEditorInput, IPersistableElement {
    private String name;
    private URL imageURL;
    private ImageDescriptor desc;
    private boolean exists;
    
    /**
     * Leaves every field null or false; the factory uses it before restoreState fills the fields.
     */
    public EmptyEditorInput(){
        
    }
    
    public EmptyEditorInput(String name, URL descURL, boolean exists) {
        this.name = name;
        this.imageURL = descURL;
        this.desc = ImageDescriptor.createFromURL(descURL);
        this.exists = exists;
    }
    
    /**
     * Adapts only to the two interfaces it implements; any other type yields null.
     */
    public Object getAdapter(Class adapter) {
        if(IEditorInput.class.equals(adapter))
            return this;
        if(IPersistableElement.class.equals(adapter))
            return this;
        return null;
    }
    
    public boolean exists() {
        return exists;
    }
    
    public ImageDescriptor getImageDescriptor() {
        return desc;
    }
    
    public String getName() {
        return name;
    }
    
    public IPersistableElement getPersistable() {
        return this;
    }
    
    public String getToolTipText() {
        return name;
    }
    
    public void saveState(IMemento memento) {
        memento.putBoolean("exists",exists);
        memento.putString("elemName",name);
        if(imageURL!=null)
            memento.putString("imageURL",imageURL.toExternalForm());
    }
    
    public String getFactoryId() {
        return EmptyEditorInputFactory.ID;
    }
    
    /**
     * The image descriptor is rebuilt from the saved URL. A malformed URL is printed and leaves
     * imageURL and the descriptor unchanged.
     */
    public void restoreState(IMemento memento) {
        exists=memento.getBoolean("exists");
        // A memento without elemName leaves the name null, which getName and getToolTipText then
        // return.
        name=memento.getString("elemName");
        String imageStr=memento.getString("imageURL");
        if(imageStr!=null){
            try {
                imageURL=new URL(memento.getString("imageURL"));
                desc=ImageDescriptor.createFromURL(imageURL);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
    }
}
