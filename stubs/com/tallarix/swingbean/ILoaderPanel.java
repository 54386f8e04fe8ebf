/*
 * Stand-in for the maker's Swing component library (com.tallarix.swingbean): a panel showing an
 * indeterminate progress meter while a long operation runs.
 */
package com.tallarix.swingbean;

public interface ILoaderPanel {
}
