/*
 * Stand-in for the maker's Swing component library (com.tallarix.swingbean): an extra option of a
 * file chooser (a Boolean check box or a String field), stored under its id.
 */
package com.tallarix.swingbean.chooser;

public interface IFileChooserParameter {

	String getParamID();

	String getDisplayName();

	/**
	 * Boolean.class or String.class.
	 */
	Class<?> getParamType();

	Object getDefaultValue();

	/**
	 * Help text for the option, or null.
	 */
	String getToolTip();

	/**
	 * A disabled option is shown greyed.
	 */
	boolean isEnabled();

	/**
	 * Whether the value is remembered for the next chooser.
	 */
	boolean isPersistent();
}
