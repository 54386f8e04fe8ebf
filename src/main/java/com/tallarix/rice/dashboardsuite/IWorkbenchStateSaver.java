package com.tallarix.rice.dashboardsuite;

/**
 * Saves the workbench state, and its registered saveables, a while after a change.
 */
public interface IWorkbenchStateSaver
{
	/**
	 * Saved together with the workbench state.
	 */
	public interface ISaveable
	{
		public void save();
	}

	public boolean isAutoSaveEnabled();

	public void markSaveNeeded();

	public void setBackgroundSaving(boolean value);

	public void saveWorkbenchState();

	public void addSavable(ISaveable saveable);

	public void removeSavable(ISaveable saveable);
}
