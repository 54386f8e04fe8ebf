/*
 * Reads the four strings a wrapper's saveState writes and passes them to the wrapper's string
 * constructor, which starts tracking the primary identifier.
 */
package com.tallarix.rice.dashboardsuite.advanced.tree;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IElementFactory;
import org.eclipse.ui.IMemento;

/**
 * Rebuilds an IdentifiableTreeObjectWrapper from a memento written by its saveState.
 */
public class IdentifiableTreeObjectWrapperFactory implements IElementFactory {
	/**
	 * The wrapper's getFactoryId returns this id, so saved mementos point back to this factory.
	 */
	public static final String ID = "com.tallarix.rice.dashboardsuite.advanced.tree.IdentifiableTreeObjectWrapperFactory";

	public IAdaptable createElement(IMemento memento) {
		// createEnabled is true only for the exact string "true": "TRUE" or a missing value give
		// false. Connection settings are not saved, so they come back as null.
		return new IdentifiableTreeObjectWrapper(memento.getString("nonRenamablePortion"),
				memento.getString("renamablePortion"), memento.getString("primaryIdentifier"),
				"true".equals(memento.getString("createEnabled")), null);
	}
}
