package com.tallarix.rice.dashboardsuite;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.eclipse.swt.widgets.Display;
import org.junit.Test;

/**
 * A window change asks for a save of the workbench state only while auto-save is on.
 * (The save job itself is a WorkbenchJob, which schedules only while a workbench runs.)
 */
public class AutoSaveStateTest {

	@Test
	public void changeMarksSaveOnlyWithAutoSave() throws Exception {
		Display.getDefault();
		Field pending = WorkbenchStateSaver.class.getDeclaredField("savePending");
		pending.setAccessible(true);
		IWorkbenchStateSaver saver = WorkbenchStateSaver.getSingleton();
		// read the store of the Activator in use now (other tests make their own)
		Field store = WorkbenchStateSaver.class.getDeclaredField("preferences");
		store.setAccessible(true);
		store.set(saver, null);
		TestSupport.prefs().setValue("autoSaveAppState", false);
		new ApplicationWorkbenchAdvisor().windowStateChanged();
		assertEquals(false, pending.get(saver));
		TestSupport.prefs().setValue("autoSaveAppState", true);
		new ApplicationWorkbenchAdvisor().windowStateChanged();
		assertEquals(true, pending.get(saver));
		pending.set(saver, false);
		TestSupport.prefs().setValue("autoSaveAppState", false);
	}
}
