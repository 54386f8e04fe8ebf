/*
 * A renamable, removable folder node that persists its name, expanded flag and removeEnabled flag
 * through an IMemento and announces every structural or name change with a "folderNodeDirty"
 * property event. Copying and drag serialization both go through saveState, and restoreState reads
 * back the folder's own fields before handing the memento to the superclass. Each setParent call
 * retargets the drop listener, so drops land in the parent folder when nested and in this folder
 * otherwise. insertChild adds a child or reorders one relative to a sibling.
 */
package com.tallarix.rice.dashboardsuite.advanced.tree;

import com.tallarix.rice.dashboardsuite.advanced.dnd.TreeFolderDropTargetListener;
import com.tallarix.rice.dashboardsuite.advanced.tree.internal.ICanCopyNode;
import com.tallarix.rice.dashboardsuite.dnd.IDragableObject;
import com.tallarix.rice.dashboardsuite.dnd.IDropAcceptor;
import com.tallarix.rice.dashboardsuite.dnd.ISerializableDataProvider;
import com.tallarix.rice.dashboardsuite.tree.AbstractFolderTreeObject;
import com.tallarix.rice.dashboardsuite.tree.IRemovableTreeObject;
import com.tallarix.rice.dashboardsuite.tree.TreeObject;
import com.tallarix.rice.dashboardsuite.tree.TreeParent;
import com.tallarix.rice.dashboardsuite.util.IDisconnectableObject;
import com.tallarix.rice.dashboardsuite.util.IImageDescriptorProvider;
import com.tallarix.rice.dashboardsuite.util.IStatusProvider;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.XMLMemento;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class TreeFolder extends AbstractFolderTreeObject implements IImageDescriptorProvider, 
			IRemovableTreeObject, IDropAcceptor, IStatusProvider, IRenamableTreeObject, 
			IDisconnectableObject, IDragableObject, ICanCopyNode, ISerializableDataProvider { 

	private boolean expandedState;
	/**
	 * Created bound to this folder, then retargeted by every setParent call.
	 */
	private TreeFolderDropTargetListener dropTargetListener = new TreeFolderDropTargetListener(this);
	private String folderName;
	
	public TreeFolder() {
		super(null);
		this.setRemoveEnabled(true);
	}
	public TreeFolder(String folderName) {
		this();
		this.folderName = folderName;
	}
	@Override
	public boolean isMultiCopyAllowed() {
		return true;
	}
	@Override
	public TreeObject getCopy() {
		// The copy is built by a memento round trip: this folder writes its state, and a fresh
		// folder reads it back.
		IMemento folderRoot = XMLMemento.createWriteRoot("treeElement");
		saveState(folderRoot);
		TreeFolder copy = new TreeFolder();
		copy.restoreState(folderRoot);
		// Set again after restoreState, so the copy is removable whatever the restore left behind.
		copy.setRemoveEnabled(true);
		return copy;
	}
	@Override
	public String getDisplayName() {
		return folderName;
	}
	@Override
	public String getRenamablePortion() {
		return this.getDisplayName();
	}
	@Override
	public void setRenamablePortion(String name) {
		// A folder without a name, such as one built by the no-arg constructor and never restored,
		// ignores renames.
		if (this.folderName == null)
			return;
		String oldName = this.getRenamablePortion();
		this.folderName = name;		
		if (!this.folderName.equals(oldName)) {
			this.firePropertyChange(new PropertyChangeEvent(this, "nodeName", oldName, this.folderName));
			this.firePropertyChange(new PropertyChangeEvent(this, "folderNodeDirty", true, true));
			fireChange(this);
		}
	}
	@Override
	public boolean isRenameEnabled() {
		return true;
	}
	public void insertChild(TreeObject child, TreeObject positionNode, boolean above) {
		// Example: with children [A,B,C], insertChild(C, A, true) finds C already present at index
		// 2. Removing it leaves [A,B], A is at index 0, so C goes there, giving [C,A,B]. The index
		// changed from 2 to 0, so the dirty event fires.
		if (positionNode == child)
			return;
		boolean childAdded = !this.contains(child);
		if (childAdded)
			this.addChild(child, (positionNode != null) && this.contains(positionNode) ? false : true);
		if (positionNode != null && this.contains(positionNode)) {
			List<TreeObject> childrenList = getChildList();
			int elementIndex = childrenList.indexOf(child);
			childrenList.remove(child);
			// Looked up after the child was removed, so the index refers to the remaining
			// children.
			int index = childrenList.indexOf(positionNode);
			if (index >= 0) {
				if (above)
					childrenList.add(index, child);
				else
					childrenList.add(index + 1, child);
			}

			if (childAdded)
				fireChildAdded(this, child);
			else if (elementIndex != childrenList.indexOf(child)) {
				this.firePropertyChange(new PropertyChangeEvent(this, "folderNodeDirty", true, true));
			}
			fireChange(this);
		}

	}
	@Override
	public boolean isStatusSuppressed() {
		return true;
	}
	@Override
	public ImageDescriptor getImageDescriptor(int size) {
		// Any status other than yellow, red or gray gets the plain folder icon.
		switch (this.getStatus()) {
		case STATUS_YELLOW:
			return AbstractUIPlugin.imageDescriptorFromPlugin("com.tallarix.rice.dashboardsuite", "/icons/atv/folder-yellow-16.gif");
		case STATUS_RED:
			return AbstractUIPlugin.imageDescriptorFromPlugin("com.tallarix.rice.dashboardsuite", "/icons/atv/folder-red-16.gif");
		case STATUS_GRAY:
			return AbstractUIPlugin.imageDescriptorFromPlugin("com.tallarix.rice.dashboardsuite", "/icons/atv/folder-gray-16.gif");
		}
		return AbstractUIPlugin.imageDescriptorFromPlugin("com.tallarix.rice.dashboardsuite", "/icons/atv/folder.gif");
	}
	@Override
	public DropTargetListener getDropTargetListener() {
		return dropTargetListener;
	}
	@Override
	public void setParent(TreeParent parent) {
		super.setParent(parent);
		// The parent is read back as the superclass stored it rather than taken from the argument.
		parent = getParent();
		// Inside another folder, a drop on this node goes to the parent folder at this node's
		// position. At top level, it goes into this folder.
		if (parent instanceof TreeFolder) {
			dropTargetListener.setFolder((TreeFolder)parent);
			dropTargetListener.setPositionNode(this);
		} else {
			dropTargetListener.setFolder(this);
			dropTargetListener.setPositionNode(null);
		}
	}
	public boolean expandOnAdd() {
		return true;
	}
	public void recordExpandedState(boolean expanded) {
		this.expandedState = expanded;
	}
	public boolean getRecordedExpandedState() {
		return this.expandedState;
	}
	public String getFactoryId() {
		return TreeFolderFactory.ID;
	}
	public void restoreState(IMemento memento) {
		this.folderName = memento.getString("folderName");
		// Any value other than "true", including a missing key, restores the folder as collapsed.
		this.expandedState = "true".equals(memento.getString("expanded"));
		super.restoreState(memento);
	}
	public void saveState(IMemento memento) {
		// removeEnabled is written here but is not read back by this class's restoreState.
		super.saveState(memento);
		memento.putString("folderName", this.folderName);
		memento.putString("removeEnabled", String.valueOf(this.isRemoveEnabled()));
		memento.putString("expanded", String.valueOf(getRecordedExpandedState()));
	}
	@Override
	public boolean addChild(TreeObject child, boolean fireChange) {
		boolean result = super.addChild(child, fireChange);
		if (result)
			this.firePropertyChange(new PropertyChangeEvent(this, "folderNodeDirty", true, true));
		return result;
	}
	@Override
	public boolean removeChild(TreeObject child, boolean fireChange) {
		boolean result = super.removeChild(child, fireChange);
		if (result)
			this.firePropertyChange(new PropertyChangeEvent(this, "folderNodeDirty", true, true));
		return result;
	}
	// a dirty child makes this folder dirty as well
	protected void handleChildPropertyChange(PropertyChangeEvent event) {
		// Only a true new value is passed on. It is re-fired with this folder as the source.
		if ((event != null) && "folderNodeDirty".equals(event.getProperty()))
			if (Boolean.TRUE.equals(event.getNewValue()))
				this.firePropertyChange(new PropertyChangeEvent(this, "folderNodeDirty", true, true));
		super.handleChildPropertyChange(event);
	}

	@Override
	public Serializable getSerializableData() {
		XMLMemento xml = XMLMemento.createWriteRoot("treeElement");
		// Records which factory can rebuild this folder when the XML is read back.
		xml.putString("FactoryID", this.getFactoryId());
		saveState(xml);
		StringWriter writer = new StringWriter();
		try {
			xml.save(writer);
			return writer.getBuffer().toString();
		} catch (IOException e) {
			e.printStackTrace();
			// If writing fails, the stack trace is printed and no data is returned.
			return null;
		}
	}
	
}
