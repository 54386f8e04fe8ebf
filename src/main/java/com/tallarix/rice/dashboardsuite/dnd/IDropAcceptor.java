package com.tallarix.rice.dashboardsuite.dnd;

import org.eclipse.swt.dnd.DropTargetListener;

/**
 * A tree object that takes drops made onto it in a product tree.
 */
public interface IDropAcceptor {
	/**
	 * @return the listener that handles drops onto this object
	 */
	public DropTargetListener getDropTargetListener();
}
