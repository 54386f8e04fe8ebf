/*
 * Stand-in for the maker's look-and-feel library (com.tallarix.common.lnf): runs code on the Swing
 * event dispatch thread and waits for it. On the SWT UI thread the SWT events are dispatched while
 * waiting, so Swing code that calls back into SWT does not deadlock.
 */
package com.tallarix.common.lnf.rice.util;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javax.swing.SwingUtilities;

import org.eclipse.swt.widgets.Display;

public class SafeSwingInvokeAndWait {

	/**
	 * Runs the runnable on the event dispatch thread and returns when it is done; an unchecked
	 * exception of the runnable is thrown again here.
	 */
	public static void dispatch(Runnable runnable) {
		if (SwingUtilities.isEventDispatchThread()) {
			runnable.run();
			return;
		}
		final Display display = Display.getCurrent();
		final FutureTask<Object> task = new FutureTask<Object>(runnable, null);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				task.run();
				if (display != null && !display.isDisposed())
					display.wake();
			}
		});
		while (display != null && !task.isDone()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		try {
			task.get();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (ExecutionException e) {
			if (e.getCause() instanceof RuntimeException)
				throw (RuntimeException) e.getCause();
			if (e.getCause() instanceof Error)
				throw (Error) e.getCause();
		}
	}
}
