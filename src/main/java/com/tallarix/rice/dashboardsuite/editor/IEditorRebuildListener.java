/*
 * Notified with the affected editor part when it is rebuilt or closed.
 */
package com.tallarix.rice.dashboardsuite.editor;

import org.eclipse.ui.IEditorPart;

public interface IEditorRebuildListener {

	public void editorRebuild(IEditorPart part);
	public void editorClosed(IEditorPart part);
}
