package com.tallarix.rice.dashboardsuite.tree;

import com.tallarix.rice.dashboardsuite.util.IConditionallyPersistableElement;

import java.util.Comparator;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IElementFactory;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.PlatformUI;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A simple TreeParent which can be saved in an XMLMemento.
 */
public class PersistableTreeParent extends SortedTreeParent implements
		IPersistableElement {
	/**
	 * Logger for this class.
	 */
	private static Logger cat = LoggerFactory.getLogger(PersistableTreeParent.class);

	/**
	 * String constant for an individual item in this tree.
	 */
	public static final String TAG_TREE_ELEMENT = "treeElement";

	/**
	 * Flag to prevent dirty events while we are restoring state.
	 */
	private boolean restoringState = false;

	/**
	 * Constructor using the given comparator to sort the children.
	 */
	public PersistableTreeParent(Comparator<TreeObject> comp) {
		// The comparator is handed to SortedTreeParent, which orders the children; the default
		// constructor passes none.
		super(comp);
	}

	/**
	 * Default constructor.
	 */
	public PersistableTreeParent() {

	}

	/**
	 * Saves this object into the given XMLMemento.
	 */
	public void saveState(IMemento memento) {
		TreeObject[] children = this.getChildren();
		for (int i = 0; i < children.length; i++) {
			// Only children that adapt to IPersistableElement are written; any other child is left
			// out of the saved state and is gone after the next restore.
			if (children[i] instanceof IAdaptable) {
				IAdaptable adaptable = children[i];
				IPersistableElement persistableElement = (IPersistableElement) adaptable
						.getAdapter(IPersistableElement.class);
				if (persistableElement != null) {
					if (persistableElement instanceof IConditionallyPersistableElement) {
						IConditionallyPersistableElement condPersist = (IConditionallyPersistableElement) persistableElement;
						// A conditionally persistable element that reports false is skipped, so it
						// will not reappear on restore.
						if (!condPersist.isPersistable()) {
							continue;
						}
					}
					IMemento tmpMemento = memento
							.createChild(TAG_TREE_ELEMENT);
					// Each child records its factory ID next to its own state so
					// restoreAndAddChild can find the same factory again.
					tmpMemento.putString("FactoryID",
							persistableElement.getFactoryId());
					persistableElement.saveState(tmpMemento);
				}
			}
		}
	}

	/**
	 * Returns true if a restore is currently in progress.
	 * 
	 * @return a boolean if a restore is occurring.
	 */
	public boolean isRestoringState() {
		return this.restoringState;
	}

	/**
	 * Callback used to restore this element under the factory defined by the
	 * result of {@link #getFactoryId()}.
	 */
	public void restoreState(IMemento memento) {
		// The flag covers the whole clear-and-re-add sequence and is reset in finally, so a
		// failing child restore still leaves it false.
		restoringState = true;
		try {
			// Existing children are dropped first, so a restore replaces the contents rather than
			// merging into them.
			clearChildren();
			IMemento[] settings = memento
					.getChildren(PersistableTreeParent.TAG_TREE_ELEMENT);
			if (settings != null) {
				for (int i = 0; i < settings.length; i++) {
					// Restore the settings ...
					restoreAndAddChild(settings[i]);
				}
			}
		} finally {
			restoringState = false;
		}
	}

	/**
	 * Restores a child element from the given memento using its factory and
	 * adds it to this parent.
	 */
	public void restoreAndAddChild(final IMemento m) {
		// A missing factory or an exception affects only this one child: it is logged and skipped,
		// and the remaining children still restore.
		String factoryStr = m.getString("FactoryID");
		try {
			IElementFactory factory = PlatformUI.getWorkbench()
					.getElementFactory(factoryStr);
			if (factory != null) {
				IAdaptable adaptable = factory.createElement(m);
				// Elements that are not TreeObjects are discarded without being added.
				if (adaptable != null && adaptable instanceof TreeObject) {
					this.addChild((TreeObject) adaptable);
				}
			}
		} catch (Exception ex) {
			cat.error(
							"Exception restoring node of type: " + factoryStr,
							ex);
		}
	}

	/**
	 * Returns a factory ID suitable for restoring a IMemento with this object's
	 * state.
	 * 
	 * @return PersistableTreeParentFactory.ID;
	 */
	public String getFactoryId() {
		return PersistableTreeParentFactory.ID;
	}

}
