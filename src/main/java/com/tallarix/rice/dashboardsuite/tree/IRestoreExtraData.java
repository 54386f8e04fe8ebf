package com.tallarix.rice.dashboardsuite.tree;

import org.eclipse.ui.IMemento;

/**
 * A <strong>TreeParent</strong> has the ability to restore itself from a
 * XMLMemento.
 */
public interface IRestoreExtraData {

	/**
	 * Restores this tree parent using the given memento as source of data.
	 * 
	 * @param memento
	 *            a XMLMemento from which we should restore extra state.
	 */
	public void restoreExtraState(IMemento memento);
}
