package com.tallarix.rice.dashboardsuite.ui;

import com.tallarix.rice.dashboardsuite.tree.TreeObject;
import com.tallarix.rice.dashboardsuite.tree.TreeParent;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Adapts {@link ViewerFilter} to work with object's adaptable interface. 
 *
 */
public class AdaptableTreeViewerFilter  extends ViewerFilter {

    private Class<?> adapter;
    
    public AdaptableTreeViewerFilter() {
    }
    
    public AdaptableTreeViewerFilter(Class<?> adapter) {
        setAdapter(adapter);
    }
    
    @Override
    public boolean select(Viewer viewer, Object parentElement, Object element) {
        // Elements that are not TreeObject are always rejected, even when no adapter is set.
        if (element instanceof TreeObject) {
            return checkAdaptableRecursively(
                   (TreeObject) element);
        }
        return false;
    }
    
    /**
     * Set the class this is trying to adapt the element to. 
     *
     * @param adapter the class
     */
    public void setAdapter(Class<?> adapter) {
        this.adapter = adapter;
    }
    
    /**
     * Will return true if the object or one of it's children is an instance of
     * the adapter class.
     * @param object the initial object.
     * @return true if the adaptable exists, false otherwise.
     */
    protected boolean checkAdaptableRecursively(TreeObject object) {
        // With no adapter set, filtering is off and every TreeObject passes.
        if (adapter == null) {
            return true;
        }
        
        if (object == null) {
            return false;
        }
        
        // An element that is itself an instance is judged only by the validation hook, and its
        // children are not searched if that fails.
        if (adapter.isInstance(object)) {
            return performAdditionalValidation(object, adapter);
        } else if (performAdditionalValidation(object.getAdapter(adapter), adapter)) {
            return true;
        }
        
        // Depth-first search: the first matching descendant keeps every ancestor visible.
        if (object instanceof TreeParent) {
        	TreeParent p = (TreeParent)object;
        	if (p.hasChildren()) {
	    		for (TreeObject o : p.getChildren()) {
	    			if (checkAdaptableRecursively(o)) {
	    				return true;
	    			}
	    		}
        	}
        }
        return false;
    }
    
    /**
     * Allows optional additional validation of the object the adapter is 
     * adapting to. Default implementation returns true if object is not
     * null.
     * @param obj the object to validate.
     * @param adapter the adapter the object is adapting to.
     * @return if the object is valid or not.
     */
    protected boolean performAdditionalValidation(Object obj, Class<?> adapter) {
        if (obj != null) {
            return true;
        }
        return false;
    }
}
