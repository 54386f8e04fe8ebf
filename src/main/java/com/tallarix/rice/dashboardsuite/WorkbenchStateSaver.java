package com.tallarix.rice.dashboardsuite;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.LinkedHashSet;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.Workbench;
import org.eclipse.ui.progress.WorkbenchJob;

public class WorkbenchStateSaver implements IWorkbenchStateSaver
{
	public static final String SYSTEM_PROPERTY_SAVING = "workbench.backgroundsaving";
	public static final int SAVE_DELAY = 5000;

	/* Singleton Support */
	private static IWorkbenchStateSaver singleton;

	public static IWorkbenchStateSaver getSingleton()
	{
		/* Check For Singleton */
		if (singleton == null)
			/* Perform Thread Safe Implementation */
			synchronized (WorkbenchStateSaver.class)
			{
				if (singleton == null)
					singleton = new WorkbenchStateSaver();
			}

		return singleton;
	}

	/**
	 * Duplicates are ignored, and saveables are saved in registration order.
	 */
	private Collection<ISaveable> saveables = new LinkedHashSet<ISaveable>();

	private IPreferenceStore preferences = null;
	private volatile boolean savePending = false;

	private WorkbenchStateSaver()
	{

	}

	public boolean isAutoSaveEnabled()
	{
		if (preferences == null)
			preferences = Activator.getDefault().getPreferenceStore();

		if (preferences != null)
			return preferences.getBoolean(Activator.PROP_AUTO_SAVE_APP_STATE);

		return false;
	}

	/**
	 * Coalesces requests: while a save is pending, further calls do nothing. A burst of changes
	 * therefore produces one save, SAVE_DELAY (5000 ms) after the first call.
	 */
	public synchronized void markSaveNeeded()
	{
		/* If There Is No Pending Save */
		if (savePending == false && isAutoSaveEnabled())
		{
			/* Mark That There Is A Pending Save */
			savePending = true;

			/* Schedule A Job To Run After SAVE_DELAY */
			WorkbenchJob job = new WorkbenchJob(Display.getCurrent(), "Workbench Save Scheduler")
			{
				@Override
				public IStatus runInUIThread(IProgressMonitor monitor)
				{
					/* If The Workbench Is Still Running, Save The Workbench State */
					if (PlatformUI.isWorkbenchRunning())
						saveWorkbenchState();

					return Status.OK_STATUS;
				}
			};

			job.schedule(SAVE_DELAY);
		}
	}

	public void setBackgroundSaving(boolean value)
	{
		System.setProperty(SYSTEM_PROPERTY_SAVING, Boolean.valueOf(value).toString());
	}

	/**
	 * savePending is cleared first, so changes made during the save schedule another one.
	 * Saveables are saved even when the reflective workbench save throws, which is logged.
	 */
	public synchronized void saveWorkbenchState()
	{
		/* Mark That The Current Save Is Done */
		savePending = false;

		/* Use Reflection To Get The Memento And Save The Application State */
		try
		{
			Workbench wb = (Workbench) PlatformUI.getWorkbench();

			// getDeclaredMethod only finds methods declared on the runtime class itself, and
			// setAccessible is needed because this method is not public.
			Method persist = wb.getClass().getDeclaredMethod("persist", boolean.class);

			persist.setAccessible(true);

			// The property is "true" only while the workbench state is saved.
			setBackgroundSaving(true);
			persist.invoke(wb, false);
			setBackgroundSaving(false);
		}
		catch (NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException
			| InvocationTargetException e)
		{
			setBackgroundSaving(false);
			Activator.getDefault().getLog().log(new Status(IStatus.ERROR, Activator.PLUGIN_ID, "Unable to save the workbench state", e));
		}

		/* Save All The Saveables */
		for (ISaveable saveable : saveables)
			saveable.save();
	}

	public void addSavable(ISaveable saveable)
	{
		// The set is not synchronized, so additions and removals are kept on the UI thread, where
		// the save job also runs. This is checked only when assertions are enabled.
		assert (Display.getCurrent() != null && Display.getCurrent().getThread() == Thread.currentThread());
		saveables.add(saveable);
	}

	public void removeSavable(ISaveable saveable)
	{
		assert (Display.getCurrent() != null && Display.getCurrent().getThread() == Thread.currentThread());
		saveables.remove(saveable);
	}
}
