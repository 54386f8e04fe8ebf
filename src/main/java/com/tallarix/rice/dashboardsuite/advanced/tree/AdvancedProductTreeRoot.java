package com.tallarix.rice.dashboardsuite.advanced.tree;

import com.tallarix.rice.dashboardsuite.advanced.tree.internal.ICanCopyNode;
import com.tallarix.rice.dashboardsuite.tree.TreeParent;

import java.io.InputStream;
import java.io.InputStreamReader;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.XMLMemento;

/**
 * Root of an Advanced Tree View. It holds the device list and the "Custom Folders" folder. The
 * device list is a wrapper of the product root, because the product root belongs to the product
 * tree manager and is shared by every view. Only the custom folders are saved.
 */
public class AdvancedProductTreeRoot extends TreeParent {

	/**
	 * Root element of the state files that AdvancedProductTreeView writes.
	 */
	private static final String TAG_ROOT = "advancedDeviceTreeManager";

	private static final String TAG_CUSTOM_FOLDER_ROOT = "customFolderRoot";

	private TreeObjectWrapper productTreeRoot;

	private TreeFolder customFolderRoot;

	public AdvancedProductTreeRoot(TreeParent productRoot) {
		productTreeRoot = new TreeObjectWrapper(productRoot);
		customFolderRoot = new TreeFolder("Custom Folders");
		// the top folder is always part of the view
		customFolderRoot.setRemoveEnabled(false);
		addChild(productTreeRoot);
		addChild(customFolderRoot);
	}

	/**
	 * Restores the custom folders from a memento written by saveState.
	 */
	public AdvancedProductTreeRoot(TreeParent productRoot, IMemento memento) {
		this(productRoot);
		IMemento folderMemento = memento.getChild(TAG_CUSTOM_FOLDER_ROOT);
		if (folderMemento != null) {
			customFolderRoot.restoreState(folderMemento);
		}
	}

	public TreeObjectWrapper getProductTreeRoot() {
		return productTreeRoot;
	}

	public TreeFolder getCustomFolderRoot() {
		return customFolderRoot;
	}

	public String getDisplayName() {
		return "";
	}

	public void saveState(IMemento memento) {
		customFolderRoot.saveState(memento.createChild(TAG_CUSTOM_FOLDER_ROOT));
	}

	/**
	 * Closes the custom folders and this view's wrapper of the device list. The product root
	 * itself stays open.
	 */
	public void close() {
		productTreeRoot.softClose();
		customFolderRoot.close();
	}

	/**
	 * The views listen to this root for changes of the custom folders.
	 */
	protected void handleChildPropertyChange(PropertyChangeEvent event) {
		if (event != null && ICanCopyNode.PROP_FOLDER_NODE_DIRTY.equals(event.getProperty())) {
			firePropertyChange(event);
		}
		super.handleChildPropertyChange(event);
	}

	/**
	 * @return true if the file is an XML file with the root element of an Advanced Tree View
	 *         state file
	 */
	public static boolean validateAdvancedTreeManagerFile(IFileStore store) {
		try {
			InputStream is = store.openInputStream(EFS.NONE, null);
			try {
				return TAG_ROOT.equals(XMLMemento.createReadRoot(
						new InputStreamReader(is, "UTF-8")).getType());
			} finally {
				is.close();
			}
		} catch (Exception e) {
			return false;
		}
	}
}
