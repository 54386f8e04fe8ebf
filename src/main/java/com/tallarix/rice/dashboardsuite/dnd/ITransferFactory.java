package com.tallarix.rice.dashboardsuite.dnd;

import org.eclipse.swt.dnd.Transfer;

/**
 * Supplies a Transfer for the product tree views (extension point ProductTreeDnDTransfer).
 */
public interface ITransferFactory {
	/**
	 * @return the transfer to add to the tree viewers
	 */
	public Transfer getTransfer();
}
