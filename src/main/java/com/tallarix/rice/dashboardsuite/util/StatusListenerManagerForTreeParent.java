/*
 * Keeps a combined status level and message for a tree parent, computed from its children.
 * updateStatus folds the child statuses by precedence and adds one message line for each child
 * that is not green. The Collection form adapts each TreeObject to IStatusProvider and calls the
 * array form. Listeners are notified only when a status provider was given to the constructor, and
 * that provider is sent with the event.
 */
package com.tallarix.rice.dashboardsuite.util;

import com.tallarix.rice.dashboardsuite.tree.TreeObject;

import java.util.Collection;

import org.eclipse.core.runtime.IAdaptable;

public class StatusListenerManagerForTreeParent extends StatusListenerManager {
	/**
	 * The message describing the status of this provider.
	 */
	private String statusMessage;
	
	private IStatusProvider statusProvider;
	
	public String getStatusMessage() {
		return statusMessage;
	}
	
	public void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}
	
	private int status;
	
	public int getStatus() {
		return status;
	}
	
	public void setStatus(int status) {
		this.status = status;
	}
	
	public StatusListenerManagerForTreeParent() {
		
	}
	
	public StatusListenerManagerForTreeParent(IStatusProvider statusProvider) {
		this.statusProvider=statusProvider;
	}
	
	/**
	 * Combines the statuses of the given children into this manager's status and message.
	 * 
	 * @param childList
	 * @return true if the status or message changed.
	 */
	public boolean updateStatus(IStatusProvider[] childList) {
		if (childList == null)
			return false;
		
		// Starting at green means an empty or all-null list yields green with an empty message.
		int updatedStatus = IStatusProvider.STATUS_GREEN;
		StringBuffer statusMessageUpdate = new StringBuffer();
		
		for (IStatusProvider provider : childList) {
			if (provider == null)
				continue;
			
			int tmpStatus = provider.getStatus();
			
			// Level precedence: 0 < 1 < 3 < 2
			if (tmpStatus == IStatusProvider.STATUS_YELLOW &&
					updatedStatus == IStatusProvider.STATUS_GREEN)
				updatedStatus = IStatusProvider.STATUS_YELLOW;
			else if (tmpStatus == IStatusProvider.STATUS_GRAY &&
					(updatedStatus == IStatusProvider.STATUS_GREEN || updatedStatus == IStatusProvider.STATUS_YELLOW))
				updatedStatus = IStatusProvider.STATUS_GRAY;
			else if (tmpStatus == IStatusProvider.STATUS_RED)
				updatedStatus = IStatusProvider.STATUS_RED;
			
			// For example, children A (yellow, "slow") and B (red, "down") that provide display
			// names give red and "\n   A: slow\n   B: down"; newlines inside a child's message get
			// the same indent.
			if (tmpStatus != IStatusProvider.STATUS_GREEN) {
				statusMessageUpdate.append("\n   ");
				String displayName = null;
				
				if (provider instanceof IDisplayNameProvider)
					displayName = ((IDisplayNameProvider)provider).getDisplayName();
				
				statusMessageUpdate.append(((displayName!=null)?(displayName+": "):"")+
						provider.getStatusMessage().replace("\n", "\n   "));
			}
		}
		
		String finalStatusMessage = statusMessageUpdate.toString();
		
		// While no message is stored, statusMessage is null and equals fails, so the first call
		// always records and reports a change.
		if (status == updatedStatus && finalStatusMessage.equals(statusMessage)) {
			return false;
		}else {
			statusMessage = finalStatusMessage;
			status = updatedStatus;
			if (statusProvider !=null){
				this.fireStatusChanged(statusProvider, status, statusMessage);
			}
		}
		
		return true;
	}
	
	public boolean updateStatus(Collection<TreeObject> childList){
		Object[] treeObjects= childList.toArray();
		IStatusProvider[] providers = new IStatusProvider[childList.size()];
		int counter=0;
		for(Object o:treeObjects){
			// Each element is cast to IAdaptable; an element with no IStatusProvider adapter
			// leaves null in its slot, which the array form skips.
			IStatusProvider provider=((IAdaptable)o).getAdapter(IStatusProvider.class);
			providers[counter]=provider;
			counter++;
		}
		return this.updateStatus(providers);
	}
	
}
