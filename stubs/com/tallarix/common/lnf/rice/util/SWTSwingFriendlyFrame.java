/*
 * Stand-in for the maker's look-and-feel library (com.tallarix.common.lnf): a Swing root pane in an
 * SWT parent, made with a callback that fills it on the Swing event dispatch thread.
 */
package com.tallarix.common.lnf.rice.util;

import com.tallarix.common.lnf.rice.util.integration.EmbeddedSwingComposite;

import javax.swing.SwingUtilities;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class SWTSwingFriendlyFrame extends EmbeddedSwingComposite {

	private SWTSwingFriendlyFrame(Composite parent) {
		super(parent, SWT.NONE);
	}

	/**
	 * Makes the frame in parent (on the SWT UI thread) and, once the UI thread has finished the
	 * current work, queues callback on the event dispatch thread, so it runs after the caller has
	 * stored the frame this method returns.
	 */
	public static SWTSwingFriendlyFrame createWithSWTCallback(Composite parent, Runnable callback) {
		SWTSwingFriendlyFrame frame = new SWTSwingFriendlyFrame(parent);
		parent.getDisplay().asyncExec(() -> SwingUtilities.invokeLater(callback));
		return frame;
	}
}
