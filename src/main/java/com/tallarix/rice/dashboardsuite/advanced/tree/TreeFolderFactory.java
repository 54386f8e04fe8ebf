/*
 * Rebuilds a TreeFolder from a memento written by saveState, by restoring it into a fresh no-arg
 * folder. ID matches getFactoryId.
 */
package com.tallarix.rice.dashboardsuite.advanced.tree;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IElementFactory;
import org.eclipse.ui.IMemento;

public class TreeFolderFactory implements IElementFactory {
	static public final String ID="com.tallarix.rice.dashboardsuite.advanced.tree.TreeFolderFactory";
	
	public IAdaptable createElement(final IMemento memento) {
		TreeFolder folder = new TreeFolder();
		folder.restoreState(memento);
		return folder;
	}
}
