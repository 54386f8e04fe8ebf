/*
 * Holds a status level and its message as a value whose equality and hash use both fields.
 */
package com.tallarix.rice.dashboardsuite.util;

public class StatusMessage {
	private int statusLevel;
	private String statusMessage;
	
	public StatusMessage(int statusLevel, String statusMessage) {
		this.statusLevel = statusLevel;
		this.statusMessage = statusMessage;
	}
	
	public int getStatusLevel() {
		return statusLevel;
	}
	
	public String getStatusMessage() {
		return statusMessage;
	}
	
	public boolean equals(Object obj) {
		if (!(obj instanceof StatusMessage))
			return false;
		
		StatusMessage comp = (StatusMessage)obj;
		
		// Two null messages count as equal, and null never equals non-null; this also keeps the
		// equals call below off a null receiver.
		if (getStatusMessage() != null && comp.getStatusMessage() == null)
			return false;
		if (getStatusMessage() == null && comp.getStatusMessage() != null)
			return false;
		
		return (getStatusLevel() == comp.getStatusLevel() &&
				(getStatusMessage() == comp.getStatusMessage() ||
					getStatusMessage().equals(comp.getStatusMessage())));
	}
	
	public int hashCode() {
		// Equal objects share a level and a message, so this sum agrees with equals; level 2 with
		// a null message hashes to 2.
		int hash = statusLevel;
		if (statusMessage != null)
			hash += statusMessage.hashCode();
		return hash;
	}
}
