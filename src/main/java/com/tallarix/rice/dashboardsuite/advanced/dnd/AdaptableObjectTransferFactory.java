package com.tallarix.rice.dashboardsuite.advanced.dnd;

import com.tallarix.rice.dashboardsuite.dnd.ITransferFactory;

import org.eclipse.swt.dnd.Transfer;

/**
 * Factory for the <code>AdaptableObjectTransfer</code>. Returns the singleton
 * transfer instance.
 * 
 * @see AdaptableObjectTransfer
 * @see AdaptableObjectDrag
 */
public class AdaptableObjectTransferFactory implements ITransferFactory
{
	/**
	 * @see com.tallarix.rice.dashboardsuite.dnd.ITransferFactory#getTransfer()
	 */
	@Override
	public Transfer getTransfer()
	{
		// Always the shared instance, so drops made through this factory resolve keys from the
		// same map that AdaptableObjectDrag clears.
		return AdaptableObjectTransfer.getInstance();
	}
}
