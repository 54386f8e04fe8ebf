/*
 * Marker type shared by the SWT and Swing embedded editor providers.
 */
package com.tallarix.rice.dashboardsuite.editor;

public interface IEmbeddedEditorProvider {
}
