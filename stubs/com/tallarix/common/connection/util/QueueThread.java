/*
 * Stand-in for the maker's connection library: a named pool of worker threads that run queued
 * runnables in order of submission.
 */
package com.tallarix.common.connection.util;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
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
	 * Creates a pool whose threads end after idleTimeout ms without work (never when 0).
	 */
	public QueueThread(final String name, int threads, final boolean daemon, long idleTimeout) {
		final AtomicInteger count = new AtomicInteger();
		executor = new ThreadPoolExecutor(threads, threads, idleTimeout, TimeUnit.MILLISECONDS,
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
	 * Queues the runnable and waits until it has run (call it from another thread).
	 * 
	 * @throws RunnableInvocationException when the runnable threw.
	 */
	public void invokeAndWait(Runnable runnable) throws InterruptedException, RunnableInvocation.RunnableInvocationException {
		FutureTask<Object> task = new FutureTask<Object>(runnable, null);
		executor.execute(task);
		try {
			task.get();
		} catch (ExecutionException e) {
			throw new RunnableInvocation.RunnableInvocationException(e.getCause());
		}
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
