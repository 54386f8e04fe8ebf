/*
 * Lets callers register and remove listeners for editor rebuild and close events.
 */
package com.tallarix.rice.dashboardsuite.editor;

public interface IEditorRebuild {

	public void addEditorRebuildListener(
			IEditorRebuildListener buildListener);
	public void removeEditorRebuildListener(
			IEditorRebuildListener buildListener);
}
