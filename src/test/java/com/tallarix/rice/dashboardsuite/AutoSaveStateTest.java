package com.tallarix.rice.dashboardsuite;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.junit.Test;

/**
 * J18: with auto-save on, a burst of window changes schedules one save of the workbench state,
 * 5 s later; with it off, none.
 */
public class AutoSaveStateTest {

	private static Job[] saveJobs() {
		return Arrays.stream(Job.getJobManager().find(null))
				.filter(j -> j.getName().equals("Workbench Save Scheduler") && j.getState() == Job.SLEEPING).toArray(Job[]::new);
	}

	@Test
	public void changesScheduleOneDelayedSave() throws Exception {
		Display.getDefault();
		TestSupport.prefs().setValue("autoSaveAppState", false);
		WorkbenchStateSaver.getSingleton().markSaveNeeded();
		assertEquals(0, saveJobs().length);
		TestSupport.prefs().setValue("autoSaveAppState", true);
		WorkbenchStateSaver.getSingleton().markSaveNeeded();
		WorkbenchStateSaver.getSingleton().markSaveNeeded();
		assertEquals(1, saveJobs().length);
		saveJobs()[0].cancel();
		TestSupport.prefs().setValue("autoSaveAppState", false);
	}
}
