/*
 * Stand-in for the maker's connection library: an object that tells its unsaved-change state.
 */
package com.tallarix.common.connection.util;

public interface IDirtyStateObject {

	/**
	 * Returns 0 when clean, otherwise the bits of the object's kinds of unsaved change.
	 */
	public int getDirtyState();
}
