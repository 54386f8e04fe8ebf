/*
 * Tree parent whose status can be built from its children. When statusFromChildren is true, each
 * added child that adapts to IStatusProvider gets a shared listener. Any child status change,
 * addition or removal then calls updateStatus, which has the manager recompute from the child list
 * and fires a tree update only if the manager reports a change. When it is false, no child
 * listeners are attached and the node always reports green with no message.
 */
package com.tallarix.rice.dashboardsuite.tree;

import com.tallarix.rice.dashboardsuite.util.IStatusListener;
import com.tallarix.rice.dashboardsuite.util.IStatusProvider;
import com.tallarix.rice.dashboardsuite.util.StatusListenerManagerForTreeParent;

import java.util.Comparator;

public abstract class StatusTreeParent extends SortedTreeParent implements IStatusProvider {
	private StatusListenerManagerForTreeParent slm = new StatusListenerManagerForTreeParent(this);
	private boolean statusFromChildren = false;
	/**
	 * One listener instance is shared across all children, so removeChild detaches exactly what
	 * addChild attached.
	 */
	private IStatusListener listener = new IStatusListener(){

			public void statusChanged(IStatusProvider changed, int statusLevel, String message) {
				updateStatus();
			}
		};
	public StatusTreeParent(Comparator<TreeObject>c, boolean statusFromChildren) {
		super(c);
		this.statusFromChildren = statusFromChildren;
	}
	public StatusTreeParent(boolean statusFromChildren){
		this(null, statusFromChildren);
	}
	public void addStatusListener(IStatusListener listener) {
		slm.addListener(listener);
	}

	public boolean isStatusSuppressed() {
		return false;
	}

	public void removeStatusListener(IStatusListener listener) {
		slm.removeListener(listener);
	}
	protected StatusListenerManagerForTreeParent getStatusListenerManager(){
		return slm;
	}
	public int getStatus() {
		if(statusFromChildren){
			return slm.getStatus();
		}else{
			return STATUS_GREEN;
		}
	}
	public String getStatusMessage() {
		if(statusFromChildren){
			return slm.getStatusMessage();
		}else{
			return null;
		}
	}
	public synchronized boolean addChild(TreeObject child, boolean fireChange) {
		boolean retValue = super.addChild(child, fireChange);
		// Only children actually added are hooked; a child the superclass rejects gets no
		// listener.
		if(statusFromChildren && retValue){
			IStatusProvider provider = (IStatusProvider)child.getAdapter(IStatusProvider.class);
			if(provider != null){
				provider.addStatusListener(listener);
			}
			updateStatus();
		}
		return retValue;
	}
	@Override
	public boolean removeChild(TreeObject child, boolean fireChange) {
		boolean removed = super.removeChild(child, fireChange);
		if(statusFromChildren && removed){
			IStatusProvider provider = (IStatusProvider)child.getAdapter(IStatusProvider.class);
			if(provider != null){
				provider.removeStatusListener(listener);
			}
			updateStatus();
		}
		return removed;
	}
	public void updateStatus(){
		// The manager's return value decides whether anything changed, so unchanged status causes
		// no tree refresh.
		if(slm.updateStatus(getChildList())){
			fireChange(this);
		}
	}
}
