/*
 * Stand-in for the maker's Swing component library (com.tallarix.swingbean): an object offering
 * options for the file chooser of its configuration dump.
 */
package com.tallarix.swingbean.chooser;

public interface IFileChooserParamProvider {

	IFileChooserParameter[] getConfigDumpParameters();
}
