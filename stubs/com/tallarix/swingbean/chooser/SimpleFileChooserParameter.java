/*
 * Stand-in for the maker's Swing component library (com.tallarix.swingbean): a file chooser option
 * given by its values.
 */
package com.tallarix.swingbean.chooser;

public class SimpleFileChooserParameter implements IFileChooserParameter {

	private final String paramID;
	private final String displayName;
	private final Class<?> paramType;
	private final Object defaultValue;
	private final boolean persistent;
	private final String toolTip;
	private final boolean enabled;

	public SimpleFileChooserParameter(String paramID, String displayName, Class<?> paramType, Object defaultValue,
			boolean persistent, String toolTip, boolean enabled) {
		this.paramID = paramID;
		this.displayName = displayName;
		this.paramType = paramType;
		this.defaultValue = defaultValue;
		this.persistent = persistent;
		this.toolTip = toolTip;
		this.enabled = enabled;
	}

	public String getParamID() {
		return paramID;
	}

	public String getDisplayName() {
		return displayName;
	}

	public Class<?> getParamType() {
		return paramType;
	}

	public Object getDefaultValue() {
		return defaultValue;
	}

	public String getToolTip() {
		return toolTip;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isPersistent() {
		return persistent;
	}
}
