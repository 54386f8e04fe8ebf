/*
 * Checked exception offering the four usual constructor forms: no arguments, a message, a cause,
 * or both.
 */
package com.tallarix.rice.dashboardsuite.tree;

public class ReloadException extends Exception {
	private static final long serialVersionUID = -4794561111284886350L;
	public ReloadException(){
		
	}
	public ReloadException(String message){
		super(message);
	}
	public ReloadException(Throwable cause){
		super(cause);
	}
	public ReloadException(String message, Throwable cause){
		super(message, cause);
	}
}
