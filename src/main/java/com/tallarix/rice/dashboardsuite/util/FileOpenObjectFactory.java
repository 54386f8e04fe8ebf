/*
 * Creates a FileOpenTreeObject for the given connection settings, answering null when handler
 * lookup throws a CoreException.
 */
package com.tallarix.rice.dashboardsuite.util;

import com.tallarix.common.connection.ConnectionSettings;
import com.tallarix.rice.dashboardsuite.tree.ICSTreeObjectFactory;

import org.eclipse.core.runtime.CoreException;

public class FileOpenObjectFactory implements ICSTreeObjectFactory {
	public FileOpenObjectFactory() {
		super();
	}

	@Override
	public FileOpenTreeObject getTreeObject(final ConnectionSettings settings) {
		try {
			return new FileOpenTreeObject(settings);
		} catch (CoreException e) {
			// An IllegalArgumentException for a missing extension setting or handler is not caught
			// here and reaches the caller.
			return null;
		}
	}
}
