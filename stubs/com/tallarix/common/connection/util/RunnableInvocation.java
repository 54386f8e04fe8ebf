/*
 * Stand-in for the maker's connection library: holds the exception that QueueThread.invokeAndWait
 * throws when the runnable failed.
 */
package com.tallarix.common.connection.util;

public class RunnableInvocation {

	/**
	 * Thrown to the waiting caller when the runnable failed; the cause is the runnable's exception.
	 */
	public static class RunnableInvocationException extends Exception {
		private static final long serialVersionUID = 1L;

		public RunnableInvocationException(Throwable cause) {
			super(cause);
		}
	}
}
