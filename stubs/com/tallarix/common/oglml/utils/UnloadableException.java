/*
 * Stand-in for the maker's system library: thrown when a part cannot be unloaded or reloaded.
 */
package com.tallarix.common.oglml.utils;

public class UnloadableException extends Exception {

	private static final long serialVersionUID = 1L;
}
