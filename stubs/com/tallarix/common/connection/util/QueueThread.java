/*
 * Stand-in for the maker's connection library: a named pool of worker threads that run queued
 * runnables in order of submission.
 */
package com.tallarix.common.connection.util;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class QueueThread {

	private final ThreadPoolExecutor executor;

	/**
	 * Creates a pool whose threads stay alive while idle.
	 * 
	 * @param name the name of the threads (numbered)
	 * @param threads the number of threads
	 * @param daemon true for daemon threads
	 */
	public QueueThread(String name, int threads, boolean daemon) {
		this(name, threads, daemon, 0);
	}

	/**
	 * Creates a pool whose threads end after idleTimeout ms without work (none when 0 or less).
	 */
	public QueueThread(final String name, int threads, final boolean daemon, long idleTimeout) {
		final AtomicInteger count = new AtomicInteger();
		executor = new ThreadPoolExecutor(threads, threads, Math.max(idleTimeout, 1), TimeUnit.MILLISECONDS,
				new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
					public Thread newThread(Runnable r) {
						Thread t = new Worker(r, name + " " + count.incrementAndGet());
						t.setDaemon(daemon);
						return t;
					}
				});
		executor.allowCoreThreadTimeOut(idleTimeout > 0);
	}

	/**
	 * Tells whether the calling thread is one of this pool's threads.
	 */
	public boolean isInQueueThread() {
		Thread t = Thread.currentThread();
		return t instanceof Worker && ((Worker) t).owner() == this;
	}

	/**
	 * Queues the runnable and returns at once.
	 */
	public void invokeLater(Runnable runnable) {
		executor.execute(runnable);
	}

	/**
	 * Queues the runnable and waits until it has run; on a thread of this pool it runs at once.
	 * 
	 * @throws RunnableInvocationException when the runnable threw.
	 */
	public void invokeAndWait(Runnable runnable) throws InterruptedException, RunnableInvocation.RunnableInvocationException {
		RunnableInvocation invocation = new RunnableInvocation(runnable);
		if (isInQueueThread()) {
			invocation.run();
		} else {
			executor.execute(invocation);
		}
		invocation.waitFor();
	}

	/**
	 * Stops taking work; queued runnables still run.
	 */
	public void close() {
		executor.shutdown();
	}

	private class Worker extends Thread {
		Worker(Runnable r, String name) {
			super(r, name);
		}

		QueueThread owner() {
			return QueueThread.this;
		}
	}
}
