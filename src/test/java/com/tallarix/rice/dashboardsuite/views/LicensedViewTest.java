/*
 * Creates an AbstractLicensedView subclass inside a plain Shell. It checks that the licence
 * response is false and that createLicensedPartControl is never called. It then checks that the
 * Swing frame embedded as the shell's first child holds exactly the buttons Install and Refresh,
 * in that order. Button texts are gathered on the Swing thread after pending SWT events have been
 * dispatched.
 */
package com.tallarix.rice.dashboardsuite.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.tallarix.common.lnf.rice.util.SWTSwingFriendlyFrame;
import com.tallarix.rice.dashboardsuite.Activator;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * The licence stand-in refuses, so a licensed view shows the licence panel (Install, Refresh)
 * and never its licensed content.
 */
public class LicensedViewTest {

	static class TestView extends AbstractLicensedView {
		/**
		 * Set only if the view builds its licensed content; the test expects it to stay false.
		 */
		boolean licensedShown;

		protected String getHelpContextID() {
			return null;
		}

		protected void createToolbarAndMenus() {
		}

		public int getCompanyID() {
			return 1;
		}

		public int getProductID() {
			return 2;
		}

		public int getFeatureID() {
			return 1;
		}

		public void createLicensedPartControl(Composite toAddTo) {
			licensedShown = true;
		}

		public void disposeLicensedPartControl() {
		}

		public void setFocus() {
		}
	}

	/**
	 * Walks depth-first in component order, so the assert also checks the order of the buttons
	 * within the panel.
	 */
	private static void collectButtons(Container c, List<String> texts) {
		for (Component child : c.getComponents()) {
			if (child instanceof JButton)
				texts.add(((JButton) child).getText());
			else if (child instanceof Container)
				collectButtons((Container) child, texts);
		}
	}

	@Test
	public void refusedLicenceShowsLicencePanel() throws Exception {
		new Activator();
		Shell shell = new Shell(Display.getDefault());
		try {
			TestView view = new TestView();
			view.createPartControl(shell);
			assertFalse(view.licensedShown);
			assertFalse(view.getLicenseResponse().booleanValue());
			final SWTSwingFriendlyFrame frame = (SWTSwingFriendlyFrame) shell.getChildren()[0];
			// Draining SWT events lets the frame's Swing content be built before it is inspected.
			while (Display.getCurrent().readAndDispatch()) {
			}
			final List<String> buttons = new ArrayList<String>();
			// The Swing components are read on the event dispatch thread.
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					collectButtons(frame.getContentPane(), buttons);
				}
			});
			assertEquals(Arrays.asList("Install", "Refresh"), buttons);
		} finally {
			shell.dispose();
		}
	}
}
