/*
 * Stand-in for the maker's licence library (com.tallarix.keys): a licence failure, made from its
 * code; the message is the text "error.<code>" of RKConsts.
 */
package com.tallarix.keys.core;

public class RKException extends Exception {

	private static final long serialVersionUID = 1L;

	public RKException(int code) {
		super(RKConsts.getMessage("error." + code));
	}
}
