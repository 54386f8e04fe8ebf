/*
 * Groups service nodes under the given parent and shows itself there only while it has children.
 * The first added child attaches it to that parent, and losing the last child detaches it. Its
 * status is taken from its children, as the super(true) call selects.
 */
package com.tallarix.rice.dashboardsuite.tree;

import com.tallarix.rice.dashboardsuite.Activator;
import com.tallarix.rice.dashboardsuite.util.IImageDescriptorProvider;

import org.eclipse.jface.resource.ImageDescriptor;

public class ServicesTreeObject extends StatusTreeParent implements IImageDescriptorProvider{
	private TreeParent parent;
	private ImageDescriptor desc;
	public ServicesTreeObject(TreeParent parent){
		super(true);
		this.parent = parent;
	}
	public ImageDescriptor getImageDescriptor(int size) {
		// Loaded once on first request; the size argument is not used.
		if(desc == null){
			desc = Activator.getImageDescriptor("icons/settings-16.png");
		}
		return desc;
	}
	@Override
	public String getDisplayName() {
		return "DashBoard Services";
	}
	public synchronized boolean addChild(TreeObject child, boolean fireChange){
		boolean result = super.addChild(child, fireChange);
		if(hasChildren()){
			// A null parent link is taken to mean the node is not yet attached, so repeated
			// additions do not insert this node twice.
			if(getParent() == null){
				parent.addChild(this);
			}
		}
		return result;
	}
	public boolean removeChild(TreeObject child, boolean fireChange){
		boolean result = super.removeChild(child, fireChange);
		if(!hasChildren()){
			if(getParent() != null){//Don't remove what's not there
				parent.removeChild(this);
			}
		}
		return result;
	}
}
