/*
 * Stand-in for the maker's connection library: one run of a Runnable on another thread, which a
 * caller can wait for.
 */
package com.tallarix.common.connection.util;

public class RunnableInvocation implements Runnable {

	/**
	 * Thrown to the waiting caller when the runnable failed; the cause is the runnable's exception.
	 */
	public static class RunnableInvocationException extends Exception {
		private static final long serialVersionUID = 1L;

		public RunnableInvocationException(Throwable cause) {
			super(cause);
		}
	}

	private final Runnable runnable;
	private boolean done = false;
	private Throwable failure;

	public RunnableInvocation(Runnable runnable) {
		this.runnable = runnable;
	}

	public void run() {
		try {
			runnable.run();
		} catch (Throwable t) {
			failure = t;
		} finally {
			synchronized (this) {
				done = true;
				notifyAll();
			}
		}
	}

	/**
	 * Blocks until the runnable has run.
	 * 
	 * @throws RunnableInvocationException when the runnable threw.
	 */
	public synchronized void waitFor() throws InterruptedException, RunnableInvocationException {
		while (!done) {
			wait();
		}
		if (failure != null) {
			throw new RunnableInvocationException(failure);
		}
	}
}
