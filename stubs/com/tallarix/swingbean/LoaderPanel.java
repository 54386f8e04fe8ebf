/*
 * Stand-in for the maker's Swing component library (com.tallarix.swingbean): a panel holding an
 * indeterminate progress bar.
 */
package com.tallarix.swingbean;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class LoaderPanel extends JPanel implements ILoaderPanel {

	private static final long serialVersionUID = 1L;

	public LoaderPanel() {
		super(new BorderLayout());
		JProgressBar bar = new JProgressBar();
		bar.setIndeterminate(true);
		add(bar, BorderLayout.CENTER);
	}
}
