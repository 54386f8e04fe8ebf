/*
 * Stand-in for the maker's memory library: told the heap usage state.
 */
package com.tallarix.common.memory.provider;

public interface IMemoryUsageListener {

	public void memoryUsageStateChanged(MemoryUsageEvent event);
}
