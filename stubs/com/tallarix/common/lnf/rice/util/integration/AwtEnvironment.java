/*
 * Stand-in for the maker's look-and-feel library (com.tallarix.common.lnf): prepares AWT, once,
 * for Swing embedded in the SWT display: the AWT toolkit is loaded on the SWT UI thread and
 * embedded frames do not erase their background (no flicker).
 */
package com.tallarix.common.lnf.rice.util.integration;

import java.awt.Toolkit;

import org.eclipse.swt.widgets.Display;

public class AwtEnvironment {

	private static AwtEnvironment instance;

	private AwtEnvironment() {
		System.setProperty("sun.awt.noerasebackground", "true");
		Toolkit.getDefaultToolkit();
	}

	/**
	 * Call on the thread of the display.
	 */
	public static synchronized AwtEnvironment getInstance(Display display) {
		if (instance == null)
			instance = new AwtEnvironment();
		return instance;
	}
}
