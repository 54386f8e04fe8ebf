package com.tallarix.rice.dashboardsuite.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

import javax.swing.JSlider;
import javax.swing.SwingUtilities;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Display;
import org.junit.Test;

import com.sun.awt.AWTUtilities;

/**
 * Locking fires the "lockscreen" event, and turning the circle of the lock panel to either
 * end unlocks through the window manager; where windows cannot be translucent, the lock panel
 * draws a capture of the screen.
 */
public class LockScreenTest {

	private static JSlider slider(Container c) {
		for (Component child : c.getComponents()) {
			if (child instanceof JSlider) return (JSlider) child;
			if (child instanceof Container && slider((Container) child) != null) return slider((Container) child);
		}
		return null;
	}

	/**
	 * Runs on the Swing thread while this thread runs the SWT loop; the dialog steps queued there
	 * need a workbench and fail, which is dropped.
	 */
	private static void onEdt(Runnable r) throws Exception {
		FutureTask<Object> task = new FutureTask<Object>(r, null);
		SwingUtilities.invokeLater(task);
		while (!task.isDone()) {
			try {
				if (!Display.getDefault().readAndDispatch()) Thread.sleep(10);
			} catch (RuntimeException e) {
			}
		}
		task.get();
	}

	@Test
	public void spinningToEitherEndUnlocks() throws Exception {
		final DBEclipseWindowManager wm = new DBEclipseWindowManager();
		Field f = DBHelper.class.getDeclaredField("wm");
		f.setAccessible(true);
		f.set(DBHelper.getDefault(), wm);
		final List<Object> events = new ArrayList<Object>();
		PropertyChangeListener l = e -> events.add(e.getNewValue());
		wm.addPropertyChangeListener("lockscreen", l);
		for (final int end : new int[] { 0, 100 }) {
			onEdt(() -> wm.setLockscreenState(true));
			assertTrue(wm.isScreenLocked());
			onEdt(() -> slider(new LocksceenPanel()).setValue(end));
			assertFalse(wm.isScreenLocked());
		}
		assertEquals(List.of(true, false, true, false), events);
		wm.removePropertyChangeListener(l);
		onEdt(() -> wm.setLockscreenState(true));
		assertEquals(4, events.size());
	}

	@Test
	public void lockPanelCapturesTheScreenWhereWindowsCannotBeTranslucent() throws Exception {
		Display.getDefault(); // SWT loads GTK before AWT's screen capture does
		boolean translucent = !"macosx".equals(Platform.getOS())
				&& AWTUtilities.isTranslucencySupported(AWTUtilities.Translucency.TRANSLUCENT);
		Field bg = LockscreenPanel.class.getDeclaredField("bgImage");
		bg.setAccessible(true);
		assertEquals(!translucent, bg.get(new LockscreenPanel()) != null);
	}
}
