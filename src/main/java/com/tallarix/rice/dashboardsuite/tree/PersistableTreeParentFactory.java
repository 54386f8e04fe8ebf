package com.tallarix.rice.dashboardsuite.tree;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IElementFactory;
import org.eclipse.ui.IMemento;

/**
 * A simple factory used to restore a
 * <strong>PersistableTreeParent</strong>.
 * 
 */
public class PersistableTreeParentFactory implements IElementFactory {
	/**
	 * String which can be used to register this element.
	 */
	public static final String ID = "com.tallarix.rice.dashboardsuite.tree.PersistableTreeParentFactory";

	/**
	 * Constructs a PersistableTreeParent from the given XMLMemento.
	 */
	public IAdaptable createElement(IMemento memento) {
		// Built with the default constructor; its children come only from the memento's
		// treeElement entries.
		PersistableTreeParent ptp = new PersistableTreeParent();
		ptp.restoreState(memento);
		return ptp;
	}

}
