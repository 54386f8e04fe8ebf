/*
 * Stand-in for the maker's look-and-feel library (com.tallarix.common.lnf): an SWT composite that
 * holds a Swing root pane, embedded through SWT_AWT. Disposing the composite disposes the AWT frame.
 */
package com.tallarix.common.lnf.rice.util.integration;

import java.awt.Container;
import java.awt.Frame;

import javax.swing.JRootPane;

import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.widgets.Composite;

public class EmbeddedSwingComposite extends Composite {

	private final JRootPane rootPane = new JRootPane();

	/**
	 * Must be called on the SWT UI thread.
	 */
	public EmbeddedSwingComposite(Composite parent, int style) {
		super(parent, style | SWT.EMBEDDED | SWT.NO_BACKGROUND);
		AwtEnvironment.getInstance(getDisplay());
		Frame frame = SWT_AWT.new_Frame(this);
		frame.add(rootPane);
	}

	public JRootPane getRootPane() {
		return rootPane;
	}

	public Container getContentPane() {
		return rootPane.getContentPane();
	}
}
