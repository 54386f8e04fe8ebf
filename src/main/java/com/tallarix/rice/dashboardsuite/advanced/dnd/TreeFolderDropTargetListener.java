package com.tallarix.rice.dashboardsuite.advanced.dnd;

import com.tallarix.rice.dashboardsuite.advanced.tree.IdentifiableTreeObjectWrapper;
import com.tallarix.rice.dashboardsuite.advanced.tree.TreeFolder;
import com.tallarix.rice.dashboardsuite.advanced.tree.internal.ICanCopyNode;
import com.tallarix.rice.dashboardsuite.identifiable.IIdentifiableObject;
import com.tallarix.rice.dashboardsuite.tree.TreeObject;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Drop target of a custom folder, for the nodes of an AdaptableObjectTransfer. Nodes of the
 * custom folders are moved into the folder, or copied when the drop is a copy. Any other
 * identifiable object, such as a device of the device list, gets a new wrapper in the folder and
 * stays where it is. With a position node the dropped nodes go above or below it, or into it when
 * it is a folder and the drop is on the middle of its item.
 */
public class TreeFolderDropTargetListener extends DropTargetAdapter {
	private TreeFolder folder;
	private TreeObject positionNode;

	public TreeFolderDropTargetListener() {
	}

	public TreeFolderDropTargetListener(TreeFolder folder) {
		this.folder = folder;
	}

	public void setFolder(TreeFolder folder) {
		this.folder = folder;
	}

	public void setPositionNode(TreeObject positionNode) {
		this.positionNode = positionNode;
	}

	public void dragOver(DropTargetEvent event) {
		event.feedback = getLocation(event) | DND.FEEDBACK_SCROLL | DND.FEEDBACK_EXPAND;
	}

	public void drop(DropTargetEvent event) {
		if (!(event.data instanceof AdaptableDragResultsWrapper[])) {
			return;
		}
		TreeFolder target = folder;
		TreeObject position = positionNode;
		int location = getLocation(event);
		if (location == DND.FEEDBACK_SELECT && positionNode instanceof TreeFolder) {
			target = (TreeFolder) positionNode;
			position = null;
		}
		for (AdaptableDragResultsWrapper result : (AdaptableDragResultsWrapper[]) event.data) {
			TreeObject node = (result == null) ? null : getNode(result, event.detail == DND.DROP_COPY);
			// a folder cannot go into itself or one of its own folders
			if (node != null && !node.isOnParentPathOf(target)) {
				target.insertChild(node, position, location != DND.FEEDBACK_INSERT_AFTER);
				// keeps the dropped nodes in their order below the position node
				if (position != null && location == DND.FEEDBACK_INSERT_AFTER) {
					position = node;
				}
			}
		}
	}

	/**
	 * @return the node to put into the folder: the dropped node itself, its copy or a new wrapper
	 */
	private TreeObject getNode(AdaptableDragResultsWrapper result, boolean copy) {
		IAdaptable adaptable = result.getAdaptable(true);
		if (adaptable == null) {
			return null;
		}
		// made anew from the dragged state, so it is in no tree yet
		if (result.isNewObject()) {
			return adaptable.getAdapter(TreeObject.class);
		}
		ICanCopyNode copyNode = adaptable.getAdapter(ICanCopyNode.class);
		if (copyNode instanceof TreeObject && ((TreeObject) copyNode).getParent() instanceof TreeFolder) {
			if (copy && copyNode.isMultiCopyAllowed()) {
				return copyNode.getCopy();
			}
			return (TreeObject) copyNode;
		}
		IIdentifiableObject identifiable = adaptable.getAdapter(IIdentifiableObject.class);
		if (identifiable != null) {
			return new IdentifiableTreeObjectWrapper(identifiable, null, false);
		}
		return null;
	}

	/**
	 * @return DND.FEEDBACK_INSERT_BEFORE or DND.FEEDBACK_INSERT_AFTER for the top or bottom
	 *         quarter of the position node's item, else DND.FEEDBACK_SELECT
	 */
	private int getLocation(DropTargetEvent event) {
		if (positionNode == null || !(event.item instanceof TreeItem)) {
			return DND.FEEDBACK_SELECT;
		}
		TreeItem item = (TreeItem) event.item;
		Point point = item.getParent().toControl(event.x, event.y);
		Rectangle bounds = item.getBounds();
		if (point.y < bounds.y + bounds.height / 4) {
			return DND.FEEDBACK_INSERT_BEFORE;
		}
		if (point.y > bounds.y + bounds.height * 3 / 4) {
			return DND.FEEDBACK_INSERT_AFTER;
		}
		return DND.FEEDBACK_SELECT;
	}
}
