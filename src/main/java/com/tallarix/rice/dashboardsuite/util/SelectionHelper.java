package com.tallarix.rice.dashboardsuite.util;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Adapters;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Helpers for working with selections.
 */
public class SelectionHelper {

	/**
	 * Adapts each selected object to the given type.
	 * @param selection the selection
	 * @param adapter the type to adapt to
	 * @return the selected objects that are or adapt to the type, in selection order, or
	 * <code>null</code> when the selection is not structured
	 */
	public static Object[] adaptSelection(ISelection selection, Class<?> adapter) {
		if (!(selection instanceof IStructuredSelection)) {
			return null;
		}
		List<Object> adapted = new ArrayList<Object>();
		for (Object obj : ((IStructuredSelection) selection).toList()) {
			Object adaptedObj = Adapters.adapt(obj, adapter);
			if (adaptedObj != null) {
				adapted.add(adaptedObj);
			}
		}
		return adapted.toArray();
	}
}
