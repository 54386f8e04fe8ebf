/*
 * Restores the product tree root from a memento by ignoring the memento's contents and returning
 * the single root held by the plugin's product tree manager.
 */
package com.tallarix.rice.dashboardsuite.tree;

import com.tallarix.rice.dashboardsuite.Activator;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IElementFactory;
import org.eclipse.ui.IMemento;

public class ProductTreeRootFactory implements IElementFactory {
	public static final String ID = "com.tallarix.rice.dashboardsuite.tree.ProductTreeRootFactory";
	public ProductTreeRootFactory() {
	}

	public IAdaptable createElement(IMemento memento) {
		return Activator.getDefault().getProductTreeManager().getProductTreeRoot();
	}

}
