package com.tallarix.rice.dashboardsuite.tree;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.ui.model.IWorkbenchAdapter;

/**
 * Gives every TreeObject a {@link GeneralTreeAdapter} as its IWorkbenchAdapter, which the tree
 * viewers' content and label providers ask for.
 */
public class DefaultAdapterFactory implements IAdapterFactory {

	private static final GeneralTreeAdapter treeAdapter = new GeneralTreeAdapter();

	@Override
	public <T> T getAdapter(Object adaptableObject, Class<T> adapterType) {
		if (IWorkbenchAdapter.class.equals(adapterType)) {
			return adapterType.cast(treeAdapter);
		}
		return null;
	}

	@Override
	public Class<?>[] getAdapterList() {
		return new Class<?>[] { IWorkbenchAdapter.class };
	}
}
