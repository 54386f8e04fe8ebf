package com.tallarix.rice.dashboardsuite.advanced.tree.internal;

import com.tallarix.rice.dashboardsuite.advanced.tree.IRenamableTreeObject;
import com.tallarix.rice.dashboardsuite.tree.IRemovableTreeObject;
import com.tallarix.rice.dashboardsuite.tree.TreeObject;

import org.eclipse.ui.IPersistableElement;

/**
 * Interface that represents a TreeObject node that can be copied and that can be removed 
 * from the tree by selecting "Remove".
 * 
 * @see {@link IRemovableTreeObject}, {@link IRenamableTreeObject}
 */
public interface ICanCopyNode extends IPersistableElement, IRemovableTreeObject, IRenamableTreeObject {

	/**
	 * Property name for change events that signal a dirty folder node. As an interface field it is
	 * implicitly static and final, so every implementer shares this one key.
	 */
	public String PROP_FOLDER_NODE_DIRTY = "folderNodeDirty"; //$NON-NLS-1$
	
	/**
	 * Returns a copy of this object
	 * @return Copy of object
	 */
	public TreeObject getCopy();
	
	/**
	 * If returns <code>true</code> then multiple Copy Nodes can be created from this one.
	 * @return <code>true</code> if more than one copy node can be made from this one.
	 */
	public boolean isMultiCopyAllowed();
	
}
