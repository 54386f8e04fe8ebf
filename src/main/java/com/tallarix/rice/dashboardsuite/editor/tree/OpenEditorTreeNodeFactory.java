package com.tallarix.rice.dashboardsuite.editor.tree;

import com.tallarix.common.connection.ConnectionSettings;
import com.tallarix.rice.dashboardsuite.tree.ICSTreeObjectFactory;
import com.tallarix.rice.dashboardsuite.tree.TreeObject;

/**
 * A creator for the {@link OpenEditorTreeNode} connection settings type.
 * <p>
 * See {@link ICSTreeObjectFactory}  
 */
public class OpenEditorTreeNodeFactory implements ICSTreeObjectFactory {
	
	public OpenEditorTreeNodeFactory() { }
	
	/* === <Operations> === */

	/**
	 * Get a TreeObject associated with the connection settings.
	 * <p>
	 * 
	 * @param settings The connection settings.
	 * 
	 * @return treeObject The tree object, or null if the settings are not an editor link.
	 */
	public TreeObject getTreeObject(ConnectionSettings settings) {
		// Calling equals on the constant handles a missing equipmentType setting. Null means these
		// settings are not an editor link.
		if (OpenEditorTreeNode.CS_EQUIPMENT_TYPE.equals(settings.getSetting("equipmentType"))) //$NON-NLS-1$
			return new OpenEditorTreeNode(settings);
		return null;
	}

	/* === </Operations> === */
	
}
