package com.tallarix.rice.dashboardsuite.tree;

import com.tallarix.rice.dashboardsuite.advanced.tree.IRenamableTreeObject;
import com.tallarix.rice.dashboardsuite.advanced.tree.TreeObjectWrapper;
import com.tallarix.swingbean.chooser.IFileChooserParamProvider;
import com.tallarix.swingbean.chooser.IFileChooserParameter;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Config dump helpers: they gather file chooser parameters from a parent's children and write
 * those children into an XML element.
 */
public class ConfigDumpUtils {

	/**
	 * Builds a list of parameters for the file chooser for a save dialog based off of
	 * the treeObject.
	 * 
	 * The IFileChooserParameter is -not- copied.
	 * 
	 * @param object root node to search for parameters
	 * @param startingParameters parameters to start with. Can pass null.
	 * 
	 * @return the parameters for the file dialog
	 */
	public static IFileChooserParameter[] collectParameters(TreeParent object, IFileChooserParameter[] startingParameters) {
		if (object == null)
			return null;

		// Maintain ordered parameters
		Collection<String> paramsInOrder = new LinkedHashSet<String>();
		Map<String, IFileChooserParameter> paramMap = new HashMap<String, IFileChooserParameter>();

		// Starting parameters are added first, so their IDs lead the result order.
		if (startingParameters != null) {
			for (IFileChooserParameter param : startingParameters) {
				if (param != null) {
					paramsInOrder.add(param.getParamID());
					addToMap(param, paramMap);
				}
			}
		}

		if (object.hasChildren()) {
			for (TreeObject child : object.getChildren()) {
				if (child != null) {
					// The adapter is tried first. The child itself is used only when it implements
					// the interface directly.
					IFileChooserParamProvider provider = (IFileChooserParamProvider) child.getAdapter(IFileChooserParamProvider.class);
					if (provider == null && child instanceof IFileChooserParamProvider)
						provider = (IFileChooserParamProvider) child;
					if (provider != null) {
						IFileChooserParameter[] childParams = provider.getConfigDumpParameters();
						if (childParams != null) {
							for (IFileChooserParameter param : childParams) {
								if (param != null) {
									paramsInOrder.add(param.getParamID());
									addToMap(param, paramMap);
								}
							}
						}
					}
				}
			}
		}

		// If no parameter availability found, return null - let them handle "No parameters" available
		if (!paramMap.isEmpty()) {
			// Sized from the map, which holds one entry per non-null ID. A null ID can sit in
			// paramsInOrder but has no map entry and is skipped, so every slot gets filled.
			IFileChooserParameter[] retParams = new IFileChooserParameter[paramMap.size()];
			int arrayIndex = 0;
			for (String paramID : paramsInOrder) {
				IFileChooserParameter param = paramMap.get(paramID);
				if (param != null) {
					retParams[arrayIndex] = param;
					arrayIndex++;
				}
			}
			return retParams;
		}

		return null;
	}

	/**
	 * Merge rule for a duplicate ID: a disabled parameter replaces an enabled one, and otherwise
	 * the first one seen stays. Example: enabled A then disabled A keeps the disabled one, and
	 * disabled A then enabled A also keeps the disabled one.
	 */
	protected static void addToMap(IFileChooserParameter parameter, Map<String, IFileChooserParameter> paramMap) {
		if (parameter == null || paramMap == null || parameter.getParamID() == null)
			return;

		IFileChooserParameter existing = paramMap.get(parameter.getParamID());
		if (existing == null) {
			paramMap.put(parameter.getParamID(), parameter);
		} else if (existing.isEnabled() && !parameter.isEnabled()) {
			paramMap.put(parameter.getParamID(), parameter);
		} else if (existing.isEnabled() && parameter.isEnabled()) {
			// Both enabled: the existing parameter is kept
		}
	}
	
	/**
	 * Appends one element per child whose dump is enabled and non-null. Returns true only if at
	 * least one was appended. The name attribute is set whenever there are children, even if
	 * nothing gets appended.
	 */
	public static boolean dumpTreeParent(TreeParent object, Document document, Collection<Object> dumpData, Element currentElement) {
		if (object == null)
			return false;
		
		if (object.hasChildren()) {
			boolean nodeAdded = false;

			currentElement.setAttribute("name", object.getDisplayName()); //$NON-NLS-1$
			for (TreeObject child : object.getChildren()) {
				
				Element appendElement = null;
				
				IConfigDumpObject dumpObj = (IConfigDumpObject)child.getAdapter(IConfigDumpObject.class);
				if (dumpObj != null && dumpObj.isXmlDumpEnabled()) {
					appendElement = dumpObj.dumpToElement(document, dumpData);
					
					if (appendElement != null) {
						// Set the renamable portion as new attribute if the object is a wrapper
						// and can be renamed
						if (child instanceof TreeObjectWrapper && child instanceof IRenamableTreeObject) {
							String namePrefix = ((IRenamableTreeObject)child).getRenamablePortion();
							if (namePrefix != null)
								appendElement.setAttribute("nameprefix", namePrefix); //$NON-NLS-1$
						}
						
						currentElement.appendChild(appendElement);
						nodeAdded = true;
					}
				}
			}
			
			return nodeAdded;
		}
		
		return false;
	}
}
