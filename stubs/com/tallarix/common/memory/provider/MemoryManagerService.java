/*
 * Stand-in for the maker's memory library: checks the heap (java.lang.management) every second and
 * tells the listeners when the state changes and again at each check while it is DANGER (90% of
 * the maximum heap in use).
 */
package com.tallarix.common.memory.provider;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryUsage;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class MemoryManagerService implements IMemoryManager {

	private static final double DANGER_RATIO = 0.9;
	private static MemoryManagerService instance;
	private final List<IMemoryUsageListener> listeners = new CopyOnWriteArrayList<IMemoryUsageListener>();
	private MemoryUsageState state = MemoryUsageState.NORMAL;

	public static synchronized IMemoryManager getInstance() {
		if (instance == null) {
			instance = new MemoryManagerService();
			new Timer("Memory Manager", true).schedule(new TimerTask() {
				public void run() {
					instance.check();
				}
			}, 1000, 1000);
		}
		return instance;
	}

	public void registerListener(IMemoryUsageListener listener) {
		listeners.add(listener);
	}

	private void check() {
		MemoryUsage heap = ManagementFactory.getMemoryMXBean().getHeapMemoryUsage();
		MemoryUsageState newState = heap.getUsed() >= DANGER_RATIO * heap.getMax() ? MemoryUsageState.DANGER : MemoryUsageState.NORMAL;
		if (newState == state && newState != MemoryUsageState.DANGER) {
			return;
		}
		state = newState;
		for (IMemoryUsageListener listener : listeners) {
			listener.memoryUsageStateChanged(new MemoryUsageEvent(newState));
		}
	}
}
