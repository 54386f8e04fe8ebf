package com.tallarix.rice.dashboardsuite.identifiable;

import com.tallarix.rice.dashboardsuite.editor.tree.OpenEditorTreeNode;
import com.tallarix.rice.dashboardsuite.util.IStatusProvider;

import org.eclipse.core.runtime.IAdapterFactory;

/**
 * Class OpenEditorToIdentifiableFactory allows open editor tree nodes to
 * be converted into IIdentifiableObject instances.
 */
public class OpenEditorToIdentifiableFactory implements IAdapterFactory {
	
	/**
	 * @see org.eclipse.core.runtime.IAdapterFactory#getAdapter(java.lang.Object, java.lang.Class)
	 */
	public Object getAdapter(Object adaptableObject, Class adapterType) {
		// The node's own getAdapter decides what is returned. Any other object type yields null,
		// meaning no adapter.
		if (adaptableObject instanceof OpenEditorTreeNode) {
			return ((OpenEditorTreeNode)adaptableObject).getAdapter(adapterType);
		}
		
		return null;
	}

	/**
	 * @see org.eclipse.core.runtime.IAdapterFactory#getAdapterList()
	 */
	public Class[] getAdapterList() {
		// These are the adapter types this factory declares. Whether one is actually supplied is
		// up to each node.
		return new Class[] { IIdentifiableObject.class, IStatusProvider.class };
	}
}
