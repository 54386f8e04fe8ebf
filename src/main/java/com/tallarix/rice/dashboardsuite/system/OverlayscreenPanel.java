/*
 * Swing panel that darkens what lies behind it with a translucent black gradient. The constructor
 * may snapshot the whole screen as a backdrop before the subclass builds its content in
 * createView. paintComponent draws the snapshot, if any, and then the gradient over it.
 */
package com.tallarix.rice.dashboardsuite.system;

import com.sun.awt.AWTUtilities;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;

import javax.swing.JPanel;

import org.eclipse.core.runtime.Platform;

/**
 * Abstract implementation of an overlay JPanel. The panel paints a translucent
 * gradient over its background.
 *
 */
public abstract class OverlayscreenPanel extends JPanel {

	private static final long serialVersionUID = 1L;
	private Image bgImage;

	/**
	 * Creates a new {@link OverlayscreenPanel}.
	 */
	public OverlayscreenPanel() {
		// Both calls run inside this constructor, so subclass field initializers have not yet run
		// when createView executes.
		showEnableScreenCapture();
		createView();
	}

	/**
	 * Captures the screen as background image on Mac OS X or when translucent
	 * windows are not supported.
	 */
	protected void showEnableScreenCapture() {
		boolean useScreenCapture = true;
		// Mac OS X always captures; elsewhere the capture happens only without uniform
		// translucency support.
		if (!Platform.OS_MACOSX.equals(Platform.getOS())) {
			if (AWTUtilities.isTranslucencySupported(AWTUtilities.Translucency.TRANSLUCENT)) {
				useScreenCapture = false;
			}
		}

		if (useScreenCapture) {
			try {
				Robot robot = new Robot();
				Rectangle area = new Rectangle(Toolkit.getDefaultToolkit().getScreenSize());
				bgImage = robot.createScreenCapture(area);
			} catch (Exception e) {
			}
		}
	}

	protected abstract void createView();

	@Override
	protected void paintComponent(Graphics g) {
		if (bgImage != null) {
			try {
				g.drawImage(bgImage, 0, 0, null);
			} catch (Exception e) {
			}
		}
		if (g instanceof Graphics2D) {
			Color col1 = new Color(0, 0, 0, 200);
			Color col2 = new Color(0, 0, 0, 50);
			// Cyclic gradient from alpha 50 at the top-left to alpha 200 at the bottom-right.
			Paint p = new GradientPaint(0.0f, 0.0f, col2, getWidth(), getHeight(), col1, true);
			Graphics2D g2d = (Graphics2D) g;
			g2d.setPaint(p);
			g2d.fillRect(0, 0, getWidth(), getHeight());
		} else {
			super.paintComponent(g);
		}
	}

	/**
	 * An empty listener still makes Swing stop mouse events at this panel instead of passing them
	 * to components beneath.
	 */
	protected void blockMouseInput() {
		addMouseListener(new MouseAdapter() {
		});
	}

}
