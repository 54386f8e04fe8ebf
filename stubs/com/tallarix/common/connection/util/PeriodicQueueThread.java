/*
 * Stand-in for the maker's connection library: runs runnables on a QueueThread at later times,
 * and periodic runnables again at the times they return.
 */
package com.tallarix.common.connection.util;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class PeriodicQueueThread {

	private final QueueThread queue;
	private final Timer timer = new Timer("Periodic Queue Timer", true); //$NON-NLS-1$
	private final Map<IPeriodicRunnable, TimerTask> scheduled = new HashMap<IPeriodicRunnable, TimerTask>();

	public PeriodicQueueThread(QueueThread queue) {
		this.queue = queue;
	}

	/**
	 * Runs the runnable once on the queue after delay ms.
	 */
	public void invokeLater(final Runnable runnable, int delay) {
		timer.schedule(new TimerTask() {
			public void run() {
				queue.invokeLater(runnable);
			}
		}, delay);
	}

	/**
	 * Runs the runnable on the queue at the given time (System.currentTimeMillis()), then again at
	 * each time it returns until it returns a negative value or is cancelled.
	 */
	public synchronized void invokeLater(final IPeriodicRunnable runnable, long time) {
		TimerTask task = new TimerTask() {
			public void run() {
				queue.invokeLater(new Runnable() {
					public void run() {
						long next = runnable.run();
						synchronized (PeriodicQueueThread.this) {
							if (scheduled.remove(runnable) != null && next >= 0) {
								invokeLater(runnable, next);
							}
						}
					}
				});
			}
		};
		scheduled.put(runnable, task);
		timer.schedule(task, new Date(time));
	}

	/**
	 * Stops the runnable from being run again (a run already queued still takes place).
	 */
	public synchronized void cancel(IPeriodicRunnable runnable) {
		TimerTask task = scheduled.remove(runnable);
		if (task != null) {
			task.cancel();
		}
	}

	/**
	 * Drops all pending work and closes the queue.
	 */
	public synchronized void close() {
		timer.cancel();
		scheduled.clear();
		queue.close();
	}
}
