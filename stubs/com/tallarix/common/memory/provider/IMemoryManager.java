/*
 * Stand-in for the maker's memory library: watches the heap and tells its listeners the usage state.
 */
package com.tallarix.common.memory.provider;

public interface IMemoryManager {

	public void registerListener(IMemoryUsageListener listener);
}
