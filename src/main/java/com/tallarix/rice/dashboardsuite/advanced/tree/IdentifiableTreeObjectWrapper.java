package com.tallarix.rice.dashboardsuite.advanced.tree;

import com.tallarix.common.connection.ConnectionSettings;
import com.tallarix.rice.dashboardsuite.advanced.tree.internal.ICanCopyNode;
import com.tallarix.rice.dashboardsuite.advanced.tree.internal.PlaceholderObject;
import com.tallarix.rice.dashboardsuite.identifiable.IIdentifiableObject;
import com.tallarix.rice.dashboardsuite.identifiable.IdentifiableObjectLifecycleTracker;
import com.tallarix.rice.dashboardsuite.identifiable.IdentifiableObjectObserver;
import com.tallarix.rice.dashboardsuite.tree.IRemovableTreeObject;
import com.tallarix.rice.dashboardsuite.tree.TreeObject;

import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPersistableElement;

/**
 * A wrapper that follows an identifiable object by its primary identifier. It wraps whatever
 * object the identifiable object registry holds under that identifier, and a placeholder with
 * the last known name while there is none. Its name is the wrapped object's name (the
 * non-renamable portion), led by a name the user may give it (the renamable portion).
 */
public class IdentifiableTreeObjectWrapper extends TreeObjectWrapper implements ICanCopyNode,
		IdentifiableObjectObserver {

	private String nonRenamablePortion;
	private String renamablePortion;
	private String primaryIdentifier;
	private boolean createEnabled;
	private ConnectionSettings connectionSettings;
	private IdentifiableObjectLifecycleTracker tracker;

	/**
	 * Wraps the given object and from then on whatever the registry holds under its primary
	 * identifier.
	 */
	public IdentifiableTreeObjectWrapper(IIdentifiableObject identifiableObject,
			String renamablePortion, boolean createEnabled) {
		super();
		this.renamablePortion = renamablePortion;
		this.primaryIdentifier = identifiableObject.getPrimaryIdentifier();
		this.createEnabled = createEnabled;
		identifiableObjectUpdated(primaryIdentifier, identifiableObject);
		startTracking();
	}

	/**
	 * Wraps the object the registry holds under the primary identifier, or a placeholder named
	 * by the non-renamable portion until there is one.
	 */
	public IdentifiableTreeObjectWrapper(String nonRenamablePortion, String renamablePortion,
			String primaryIdentifier, boolean createEnabled, ConnectionSettings settings) {
		super();
		this.nonRenamablePortion = nonRenamablePortion;
		this.renamablePortion = renamablePortion;
		this.primaryIdentifier = primaryIdentifier;
		this.createEnabled = createEnabled;
		this.connectionSettings = settings;
		startTracking();
		if (getWrappedObject() == null) {
			identifiableObjectUpdated(primaryIdentifier, null);
		}
	}

	private void startTracking() {
		tracker = new IdentifiableObjectLifecycleTracker(primaryIdentifier, this);
		tracker.startTracking();
	}

	/**
	 * Called by the tracker when the object under the primary identifier comes or goes.
	 */
	public void identifiableObjectUpdated(String identifier, IIdentifiableObject object) {
		TreeObject oldObject = getWrappedObject();
		TreeObject newObject = null;
		if (object != null && object.getObject() instanceof TreeObject) {
			newObject = (TreeObject) object.getObject();
		} else if (object instanceof TreeObject) {
			newObject = (TreeObject) object;
		}
		if (newObject == null) {
			newObject = new PlaceholderObject(getNonRenamablePortion(), primaryIdentifier);
		}
		setWrappedObject(newObject);
		if (oldObject instanceof PlaceholderObject && oldObject != getWrappedObject()) {
			((PlaceholderObject) oldObject).close();
		}
	}

	/**
	 * The wrapped object was closed: a placeholder takes its place until the registry holds an
	 * object under the primary identifier again.
	 */
	protected void objectLinkLost(TreeObject objectToWrap) {
		super.objectLinkLost(objectToWrap);
		identifiableObjectUpdated(primaryIdentifier, null);
	}

	public String getDisplayName() {
		String name = super.getDisplayName();
		if (renamablePortion == null || renamablePortion.length() == 0) {
			return name;
		}
		return renamablePortion + " - " + name;
	}

	/**
	 * @return the name of the wrapped object, or the last one known
	 */
	public String getNonRenamablePortion() {
		if (getWrappedObject() != null) {
			nonRenamablePortion = getWrappedObject().getDisplayName();
		}
		return nonRenamablePortion;
	}

	public String getRenamablePortion() {
		return renamablePortion;
	}

	public void setRenamablePortion(String name) {
		String oldName = renamablePortion;
		renamablePortion = name;
		if (!name.equals(oldName)) {
			firePropertyChange(new PropertyChangeEvent(this, PROP_FOLDER_NODE_DIRTY, true, true));
			fireChange(this);
		}
	}

	/**
	 * Only wrappers in custom folders are renamed.
	 */
	public boolean isRenameEnabled() {
		return getParent() instanceof TreeFolder;
	}

	public String getPrimaryIdentifier() {
		return primaryIdentifier;
	}

	public boolean isCreateEnabled() {
		return createEnabled;
	}

	public ConnectionSettings getConnectionSettings() {
		return connectionSettings;
	}

	/**
	 * The copy follows the same primary identifier.
	 */
	public TreeObjectWrapper copy() {
		return new IdentifiableTreeObjectWrapper(getNonRenamablePortion(), renamablePortion,
				primaryIdentifier, createEnabled, connectionSettings);
	}

	public TreeObject getCopy() {
		return copy();
	}

	public boolean isMultiCopyAllowed() {
		return true;
	}

	public String getFactoryId() {
		return IdentifiableTreeObjectWrapperFactory.ID;
	}

	public void saveState(IMemento memento) {
		memento.putString("nonRenamablePortion", getNonRenamablePortion());
		memento.putString("renamablePortion", renamablePortion);
		memento.putString("primaryIdentifier", primaryIdentifier);
		memento.putString("createEnabled", String.valueOf(createEnabled));
	}

	/**
	 * A folder saves, copies, renames and removes this wrapper, not the wrapped object.
	 */
	@SuppressWarnings("rawtypes")
	public Object getAdapter(Class adapter) {
		if (IPersistableElement.class == adapter || ICanCopyNode.class == adapter
				|| IRenamableTreeObject.class == adapter || IRemovableTreeObject.class == adapter) {
			return this;
		}
		return super.getAdapter(adapter);
	}

	public void softClose() {
		tracker.close();
		TreeObject wrapped = getWrappedObject();
		super.softClose();
		if (wrapped instanceof PlaceholderObject) {
			((PlaceholderObject) wrapped).close();
		}
	}
}
