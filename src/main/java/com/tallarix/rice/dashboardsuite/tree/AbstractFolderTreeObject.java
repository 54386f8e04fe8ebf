package com.tallarix.rice.dashboardsuite.tree;

import com.tallarix.swingbean.chooser.IFileChooserParamProvider;
import com.tallarix.swingbean.chooser.IFileChooserParameter;

import java.util.Collection;
import java.util.Comparator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Abstract folder tree object.
 * <p>
 * Folder tree object can only contain tree objects and it is removeable.
 * 
 */
public abstract class AbstractFolderTreeObject extends AbstractConnectableTreeParent implements IConfigDumpRoot, IFileChooserParamProvider {

	/**
	 * The file extensions for this object.
	 */
	public static final String FILE_EXTENSION = ".tvc";

	/**
	 * The file extension description for this object.
	 */
	public static final String FILE_EXTENSION_NAME = "Tree View Configuration";

	/**
	 * Creates a new {@link AbstractFolderTreeObject} with the default
	 * comparator, ordering the children by display name, ignoring case.
	 */
	public AbstractFolderTreeObject() {
		super();
	}

	/**
	 * Creates a new {@link AbstractFolderTreeObject} with the given child list
	 * comparator.
	 * 
	 * @param comp
	 *            the comparator of children
	 */
	public AbstractFolderTreeObject(Comparator<TreeObject> comp) {
		super(comp);
	}

	@Override
	public Element dumpToElement(Document document, Collection<Object> dumpData) {
		// A folder element is returned only when there are children and ConfigDumpUtils reports
		// something dumped. Otherwise null is returned and the empty folder is left out of the
		// dump.
		if (hasChildren()) {
			Element folderElement = document.createElement("folder");
			boolean dumped = ConfigDumpUtils.dumpTreeParent(this, document, dumpData, folderElement);
			if (dumped) {
				return folderElement;
			}
		} else {
			return null;
		}
		return null;
	}

	@Override
	public String[] getFileExtensions() {
		// A new array is built on each call, so callers can change the result without affecting
		// later calls.
		return new String[] { FILE_EXTENSION };
	}

	@Override
	public String[] getFileExtensionNames() {
		return new String[] { FILE_EXTENSION_NAME };
	}

	@Override
	public boolean isXmlDumpEnabled() {
		// True when any non-null child adapts to IConfigDumpObject with dumping enabled. An empty
		// folder is false, matching dumpToElement's null.
		if (hasChildren()) {
			for (TreeObject child : getChildList()) {
				if (child != null) {
					IConfigDumpObject dumpObj = (IConfigDumpObject) child.getAdapter(IConfigDumpObject.class);
					if ((dumpObj != null) && (dumpObj.isXmlDumpEnabled())) {
						return true;
					}
				}
			}
			return false;
		}
		return false;
	}

	@Override
	public IFileChooserParameter[] getConfigDumpParameters() {
		return ConfigDumpUtils.collectParameters(this, null);
	}
}
