/*
 * Stand-in for the maker's connection library: a task that PeriodicQueueThread runs again and
 * again at the times it returns.
 */
package com.tallarix.common.connection.util;

public interface IPeriodicRunnable {

	/**
	 * Does one round of the work.
	 * 
	 * @return the time (System.currentTimeMillis()) of the next round, or a negative value to stop.
	 */
	public long run();
}
