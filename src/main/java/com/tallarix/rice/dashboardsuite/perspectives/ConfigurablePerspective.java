/*
 * Builds an Eclipse perspective layout from the static perspectiveData and lets callers swap that
 * data and reopen the perspective. showPerspective stores the new data first, then closes and
 * reverts the perspective so it is rebuilt rather than restored from a saved layout.
 * createInitialLayout reads that shared field in a fixed order: flags, menu ids, views by type,
 * then the optional device tree view.
 */
package com.tallarix.rice.dashboardsuite.perspectives;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.WorkbenchException;

/**
 * Class ConfigurablePerspective is a perspective factory whose initial layout
 * is built from a ConfigurablePerspectiveData object.
 */
public class ConfigurablePerspective implements IPerspectiveFactory {

	/**
	 * perspective string identifier
	 */
	public final static String ID = "com.tallarix.rice.dashboardsuite.perspectives.ConfigurablePerspective"; //$NON-NLS-1$
	
	/**
	 * perspective data container
	 */
	public static ConfigurablePerspectiveData perspectiveData = new ConfigurablePerspectiveData();

	/**
	 * @see org.eclipse.ui.IPerspectiveFactory#createInitialLayout(org.eclipse.ui.IPageLayout)
	 */
	@SuppressWarnings("deprecation")
	public void createInitialLayout(IPageLayout layout) {
		// Both flags are applied again at the end, after all views have been added.
		layout.setEditorAreaVisible(perspectiveData.isEditorAreaVisible());
		layout.setFixed(perspectiveData.isFixed());

		for (String actionSetId: perspectiveData.getActionSetIds()) {
			layout.addActionSet(actionSetId);
		}
		
		for (String perspectiveShortcutId: perspectiveData.getPerspectiveShortcutIds()) {
			layout.addPerspectiveShortcut(perspectiveShortcutId);
		}
		
		for (String showInPartId: perspectiveData.getShowInPartIds()) {
			layout.addShowInPart(showInPartId);
		}
		
		for (String viewShortcutId: perspectiveData.getViewShortcutIds()) {
			layout.addShowViewShortcut(viewShortcutId);
		}
		
		for (String wizardShortcutId: perspectiveData.getWizardShortcutIds()) {
			layout.addNewWizardShortcut(wizardShortcutId);
		}
		
		// Folder types (4 and 5) and any unknown type reach the default branch and are skipped.
		for (ConfigurablePerspectiveData.ViewInfo viewInfo: perspectiveData.getViewInfo()) {
			switch (viewInfo.type) {
				case ConfigurablePerspectiveData.ViewInfo.VIEW_TYPE_FAST:
					// A ratio of -1 means none was given. For example, addFastView(id) leaves
					// ratio at -1, so the overload without a ratio is used.
					if (viewInfo.ratio == ConfigurablePerspectiveData.ViewInfo.DEFAULT_RATIO) {
						layout.addFastView(viewInfo.viewId);
					} else {
						layout.addFastView(viewInfo.viewId, viewInfo.ratio);
					}
					break;
					
				case ConfigurablePerspectiveData.ViewInfo.VIEW_TYPE_NORMAL:
					layout.addView(viewInfo.viewId, viewInfo.relationship, viewInfo.ratio, viewInfo.refId);
					break;
					
				case ConfigurablePerspectiveData.ViewInfo.VIEW_TYPE_PLACEHOLDER:
					layout.addPlaceholder(viewInfo.viewId, viewInfo.relationship, viewInfo.ratio, viewInfo.refId);
					break;
					
				case ConfigurablePerspectiveData.ViewInfo.VIEW_TYPE_STANDALONE:
					layout.addStandaloneView(viewInfo.viewId, viewInfo.showTitle, viewInfo.relationship, viewInfo.ratio, viewInfo.refId);
					break;
					
				case ConfigurablePerspectiveData.ViewInfo.VIEW_TYPE_STANDALONE_PLACEHOLDER:
					layout.addStandaloneViewPlaceholder(viewInfo.viewId, viewInfo.relationship, viewInfo.ratio, viewInfo.refId, viewInfo.showTitle);
					break;
					
				default:
					// Don't know how to add this information
			}
		}
		
		// The device tree is docked to the left of the editor area and takes a 0.25 share, after
		// the configured views.
		if (perspectiveData.isDeviceTreeVisible()) {
			String editorArea = layout.getEditorArea();
			layout.setEditorAreaVisible(perspectiveData.isEditorAreaVisible());
			layout.addView("com.tallarix.rice.dashboardsuite.views.RossProductTreeView", IPageLayout.LEFT, .25f, editorArea); //$NON-NLS-1$
		}
		layout.setFixed(perspectiveData.isFixed());
	}
	
	/**
	 * Saves the currently active perspective.
	 *
	 * @return ConfigurablePerspectiveData always null
	 */
	public static ConfigurablePerspectiveData getDataFromActivePerspective(IWorkbenchWindow window) {
		// The page's current layout is saved, but no data object is built from it.
		window.getActivePage().savePerspective();
		
		return null;
	}
	
	/**
	 * Shows a configurable perspective.
	 *
	 * @param data the ConfigurablePerspectiveData to render with
	 */
	public static void showPerspective(IWorkbenchWindow window, ConfigurablePerspectiveData data) throws WorkbenchException {
		// This must be set before the perspective is shown, because createInitialLayout reads this
		// static field.
		perspectiveData = data;

		// The arguments save dirty parts and keep the page open. Reverting then drops any stored
		// customization, so showPerspective lays the perspective out from perspectiveData.
		window.getActivePage().closePerspective(window.getWorkbench().getPerspectiveRegistry().findPerspectiveWithId(ID), true, false);
		window.getWorkbench().getPerspectiveRegistry().revertPerspective(
				window.getWorkbench().getPerspectiveRegistry().findPerspectiveWithId(ID));
		
		window.getWorkbench().showPerspective(ID, window);
	}
}
