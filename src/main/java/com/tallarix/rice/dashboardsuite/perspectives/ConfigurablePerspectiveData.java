package com.tallarix.rice.dashboardsuite.perspectives;

import java.util.Collection;
import java.util.LinkedList;

import org.eclipse.ui.IPageLayout;

/**
 * Class ConfigurablePerspectiveData is a wrapper class for specific layout
 * data for a ConfigurablePerspective. 
 */
public class ConfigurablePerspectiveData {
	
	/**
	 * Class ViewInfo container for specific view information
	 */
	public class ViewInfo {
		/**
		 * ConfigurablePerspective places types 1, 2, 3, 6 and 7. Any other type value is skipped
		 * when the layout is built.
		 */
		public static final int VIEW_TYPE_FAST = 1;
		public static final int VIEW_TYPE_NORMAL = 2;
		public static final int VIEW_TYPE_PLACEHOLDER = 3;
		public static final int VIEW_TYPE_FOLDER = 4;
		public static final int VIEW_TYPE_FOLDER_PLACEHOLDER = 5;
		public static final int VIEW_TYPE_STANDALONE = 6;
		public static final int VIEW_TYPE_STANDALONE_PLACEHOLDER = 7;
		
		/**
		 * Sentinel for "no ratio given". Only fast views check for it. The other view types pass
		 * the ratio on unchanged.
		 */
		public static final float DEFAULT_RATIO = -1;
		
		/**
		 * A default-constructed entry is a normal view with its title shown and no position set.
		 */
		public int type = VIEW_TYPE_NORMAL;
		public boolean showTitle = true;
		public String viewId;
		public int relationship;
		public float ratio = DEFAULT_RATIO;
		public String refId;
		
		/**
		 * ViewInfo is a non-static inner class, so outside code needs an enclosing instance to
		 * create one, for example data.new ViewInfo().
		 */
		public ViewInfo() {
			
		}
		
		/**
		 * showTitle defaults to true here.
		 */
		public ViewInfo(int type, String viewId, int relationship, float ratio, String refId) {
			this(type, true, viewId, relationship, ratio, refId);
		}
		
		public ViewInfo(int type, boolean showTitle, String viewId, int relationship, float ratio, String refId) {
			this.type = type;
			this.showTitle = showTitle;
			this.viewId = viewId;
			this.relationship = relationship;
			this.ratio = ratio;
			this.refId = refId;
		}
		
		/**
		 * This leaves relationship at 0, refId null and ratio at DEFAULT_RATIO. Fast views use
		 * none of these.
		 */
		public ViewInfo(int type, String viewId) {
			this.type = type;
			this.viewId = viewId;
		}
		
		/**
		 * Used for fast views given an explicit ratio. relationship and refId stay unset.
		 */
		public ViewInfo(int type, String viewId, float ratio) {
			this.type = type;
			this.viewId = viewId;
			this.ratio = ratio;
		}
	}
	
	/**
	 * whether or not the editor area is visible, defaults to true
	 */
	private boolean editorVisible = true;
	
	/**
	 * whether or not the layout is fixed, defaults to false
	 */
	private boolean fixed = false;
	
	/**
	 * whether or not the device tree is visible, defaults to true
	 */
	private boolean deviceTreeVisible = true;
	
	/**
	 * ids of action sets
	 */
	private Collection<String> actionSetIds = new LinkedList<String>();
	
	/**
	 * ids of New Wizard menu shortcuts
	 */
	private Collection<String> wizardShortcutIds = new LinkedList<String>();
	
	/**
	 * ids of Perspectives menu shortcuts
	 */
	private Collection<String> perspectiveShortcutIds = new LinkedList<String>();
	
	/**
	 * view info
	 */
	private Collection<ViewInfo> viewInfo = new LinkedList<ViewInfo>();
	
	/**
	 * ids of Show In menu items
	 */
	private Collection<String> showInPartIds = new LinkedList<String>();
	
	/**
	 * ids of Show View menu items
	 */
	private Collection<String> viewShortcutIds = new LinkedList<String>();
	
	/**
	 * Gets the action set ids.
	 *
	 * @return Collection<String> the action set ids
	 */
	public Collection<String> getActionSetIds() {
		// Each getter returns the live list, not a copy, so changes made through it show up in the
		// next layout. The lists keep insertion order and duplicates.
		return actionSetIds;
	}
	
	/**
	 * Gets the wizard shortcut ids.
	 *
	 * @return Collection<String> the new wizard shortcut ids
	 */
	public Collection<String> getWizardShortcutIds() {
		return wizardShortcutIds;
	}
	
	/**
	 * Gets the perspective shortcut ids.
	 *
	 * @return Collection<String> the perspective shortcut ids
	 */
	public Collection<String> getPerspectiveShortcutIds() {
		return perspectiveShortcutIds;
	}
	
	/**
	 * Gets the show in part ids.
	 *
	 * @return Collection<String> the show in part ids
	 */
	public Collection<String> getShowInPartIds() {
		return showInPartIds;
	}
	
	/**
	 * Gets the view shortcut ids.
	 *
	 * @return Collection<String> the view shortcut ids
	 */
	public Collection<String> getViewShortcutIds() {
		return viewShortcutIds;
	}
	
	/**
	 * Gets the view info.
	 *
	 * @return Collection<ViewInfo> the view information
	 */
	public Collection<ViewInfo> getViewInfo() {
		return viewInfo;
	}
	
	/**
	 * Adds the action set id.
	 *
	 * @param actionSetId the action set id
	 */
	public void addActionSet(String actionSetId) {
		actionSetIds.add(actionSetId);
	}
	
	/**
	 * Adds the fast view id.
	 *
	 * @param viewId the view id
	 */
	public void addFastView(String viewId) {
		// This stores DEFAULT_RATIO, so the layout adds the fast view without a ratio.
		viewInfo.add(new ViewInfo(ViewInfo.VIEW_TYPE_FAST, viewId));
	}
	
	/**
	 * Adds the fast view id with a ratio.
	 *
	 * @param viewId the view id
	 * @param ratio the ratio of the fast view
	 */
	public void addFastView(String viewId, float ratio) {
		// Any ratio other than -1 is passed to the layout as given.
		viewInfo.add(new ViewInfo(ViewInfo.VIEW_TYPE_FAST, viewId, ratio));
	}
	
	/**
	 * Adds the new wizard shortcut id.
	 *
	 * @param id the id
	 */
	public void addNewWizardShortcut(String id) {
		wizardShortcutIds.add(id);
	}
	
	/**
	 * Adds the perspective shortcut id.
	 *
	 * @param id the id
	 */
	public void addPerspectiveShortcut(String id) {
		perspectiveShortcutIds.add(id);
	}
	
	/**
	 * Adds a placeholder with the specified relative positioning relative to the specified id.
	 *
	 * @param viewId String
	 * @param relationship the relationship to the reference part
	 * @param ratio float where the window is split between the original window and the new view
	 * @param refId the id that is used to reference a specific window to place the new window in relation to
	 */
	public void addPlaceholder(String viewId, int relationship, float ratio, String refId) {
		viewInfo.add(new ViewInfo(ViewInfo.VIEW_TYPE_PLACEHOLDER, viewId, relationship, ratio, refId));
	}
	
	/**
	 * Adds the show in part id.
	 *
	 * @param id the id
	 */
	public void addShowInPart(String id) {
		showInPartIds.add(id);
	}
	
	/**
	 * Adds the show view shortcut id.
	 *
	 * @param id the id
	 */
	public void addShowViewShortcut(String id) {
		viewShortcutIds.add(id);
	}
	
	/**
	 * Adds a standalone view with the specified relative positioning relative to the specified id.
	 *
	 * @param viewId String
	 * @param showTitle boolean representing if the title should be visible or not
	 * @param relationship the relationship to the reference part
	 * @param ratio float where the window is split between the original window and the new view
	 * @param refId the id that is used to reference a specific window to place the new window in relation to
	 */
	public void addStandaloneView(String viewId, boolean showTitle, int relationship, float ratio, String refId) {
		viewInfo.add(new ViewInfo(ViewInfo.VIEW_TYPE_STANDALONE, showTitle, viewId, relationship, ratio, refId));
	}
	
	/**
	 * Adds a standalone view placeholder with the specified relative positioning relative to the specified id.
	 *
	 * @param viewId String
	 * @param relationship the relationship to the reference part
	 * @param ratio float where the window is split between the original window and the new view
	 * @param refId the id that is used to reference a specific window to place the new window in relation to
	 * @param showTitle boolean representing if the title should be visible or not
	 */
	public void addStandaloneViewPlaceholder(String viewId, int relationship, float ratio, String refId, boolean showTitle) {
		// showTitle comes last here, unlike addStandaloneView. The stored entry is the same shape
		// either way.
		viewInfo.add(new ViewInfo(ViewInfo.VIEW_TYPE_STANDALONE_PLACEHOLDER, showTitle, viewId, relationship, ratio, refId));
	}
	
	/**
	 * Adds the view that is not a fast view (a normal view) with the specified relative positioning relative to the specified id.
	 *
	 * @param viewId String
	 * @param relationship the relationship to the reference part
	 * @param ratio float where the window is split between the original window and the new view
	 * @param refId the id that is used to reference a specific window to place the new window in relation to
	 */
	public void addView(String viewId, int relationship, float ratio, String refId) {
		viewInfo.add(new ViewInfo(ViewInfo.VIEW_TYPE_NORMAL, viewId, relationship, ratio, refId));		
	}
	
	/**
	 * Gets the editor area id.
	 *
	 * @return String returns the editor area id.
	 */
	public String getEditorArea() {
		return IPageLayout.ID_EDITOR_AREA;
	}
	
	/**
	 * Checks if is editor area visible.
	 *
	 * @return boolean returns whether or not the editor area is visible.
	 */
	public boolean isEditorAreaVisible() {
		return editorVisible;
	}
	
	/**
	 * Checks if is fixed.
	 *
	 * @return boolean returns whether or not the layout is fixed.
	 */
	public boolean isFixed() {
		return fixed;
	}
	
	/**
	 * Checks if is device tree visible.
	 *
	 * @return boolean returns whether or not the device tree is visible.
	 */
	public boolean isDeviceTreeVisible() {
		return deviceTreeVisible;
	}
	
	/**
	 * Sets the editor is visible.
	 *
	 * @param showEditorArea boolean representing if the editor is visible or not
	 */
	public void setEditorAreaVisible(boolean showEditorArea) {
		// Setters change only the stored data. They take effect the next time createInitialLayout
		// runs on this object.
		editorVisible = showEditorArea;
	}
	
	/**
	 * Sets if the layout is fixed.
	 *
	 * @param isFixed boolean representing if the layout is fixed.
	 */
	public void setFixed(boolean isFixed) {
		fixed = isFixed;
	}
	
	/**
	 * Sets the device tree is visible.
	 *
	 * @param showDeviceTree boolean representing if the device tree is visible or not.
	 */
	public void setDeviceTreeVisible(boolean showDeviceTree) {
		deviceTreeVisible = showDeviceTree;
	}
}
