/*
 * Base leaf node that can report a status. It keeps its own listener manager and registers and
 * removes status listeners through it. It never suppresses status and leaves the status value
 * itself to subclasses, which notify listeners through getStatusListenerManager.
 */
package com.tallarix.rice.dashboardsuite.tree;

import com.tallarix.rice.dashboardsuite.util.IStatusListener;
import com.tallarix.rice.dashboardsuite.util.IStatusProvider;
import com.tallarix.rice.dashboardsuite.util.StatusListenerManager;

public abstract class StatusTreeObject extends TreeObject implements IStatusProvider {
	private StatusListenerManager slm = new StatusListenerManager();

	public void addStatusListener(IStatusListener listener) {
		slm.addListener(listener);
	}

	public boolean isStatusSuppressed() {
		return false;
	}

	public void removeStatusListener(IStatusListener listener) {
		slm.removeListener(listener);
	}
	protected StatusListenerManager getStatusListenerManager(){
		return slm;
	}
}
