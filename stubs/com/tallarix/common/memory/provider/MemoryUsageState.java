/*
 * Stand-in for the maker's memory library: how full the heap is.
 */
package com.tallarix.common.memory.provider;

public enum MemoryUsageState {
	NORMAL, DANGER
}
