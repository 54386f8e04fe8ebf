/*
 * Stand-in for the maker's memory library: tells the heap usage state.
 */
package com.tallarix.common.memory.provider;

public class MemoryUsageEvent {

	private final MemoryUsageState state;

	public MemoryUsageEvent(MemoryUsageState state) {
		this.state = state;
	}

	public MemoryUsageState getState() {
		return state;
	}
}
