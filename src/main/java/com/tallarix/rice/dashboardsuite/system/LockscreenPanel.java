/*
 * Builds a lock screen panel with a prompt label above a circular slider, painted over a darkening
 * diagonal gradient. The constructor decides once whether to capture the screen into bgImage,
 * which paintComponent draws beneath the gradient. Turning the slider to either end asks the
 * window manager to leave the lock state. Any other value snaps back to 50 once adjustment ends.
 * Key press and release switch the adjusting flag so that keyboard steps only reset when the key
 * is let go.
 */
package com.tallarix.rice.dashboardsuite.system;

import com.tallarix.swingbean.ui.CircleSliderUI;
import com.tallarix.swingbean.ui.SliderUIFactory;
import com.sun.awt.AWTUtilities;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.eclipse.core.runtime.Platform;

/**
 * A JPanel meant to be used as the root pane content pane
 * and implements a scheme for a translucent lockscreen
 * by capturing an image of the screen to use as the background
 * and drawing it semi-transparent
 */
public class LockscreenPanel extends JPanel {

	private static final long serialVersionUID = 1L;
	/**
	 * Stays true on macOS, or wherever per-pixel translucency is unsupported, and then a screen
	 * image stands in for a see-through window.
	 */
	private boolean useScreenCapture = true;
	private Image bgImage;
	
	public LockscreenPanel() {
		if (!Platform.OS_MACOSX.equals(Platform.getOS())) {
			if (AWTUtilities.isTranslucencySupported(AWTUtilities.Translucency.TRANSLUCENT)) {
				useScreenCapture = false;
			}
		}
		// Captures the full screen size while the panel is being built and not yet shown, so the
		// image holds whatever lay underneath it.
		if (useScreenCapture) {
			try {
				Robot robot = new Robot();
				Rectangle area = new Rectangle(Toolkit.getDefaultToolkit().getScreenSize());
				bgImage = robot.createScreenCapture(area);
			} catch (Exception e) { }
		}
		setLayout(new GridBagLayout());
		// Non-opaque so Swing paints what is behind first, letting the partly transparent gradient
		// blend with it.
		setOpaque(false);
		
		final JSlider slider = new JSlider();
		slider.setOpaque(false);
		slider.setOrientation(JSlider.HORIZONTAL);
		slider.setPaintLabels(false);
		slider.setPaintTicks(false);
		slider.setMinimum(0);
		slider.setMaximum(100);
		slider.setValue(50);
		slider.setPreferredSize(new Dimension(150, 150));
		CircleSliderUI ui = SliderUIFactory.createCircleSliderUI(slider, 101, false);
		slider.setUI(ui);
		// Starting in the adjusting state keeps early value changes from snapping back before any
		// key has been released.
		slider.setValueIsAdjusting(true);
		
        // The focus request is only queued when construction runs off the event thread; on that
        // thread no request is made.
        if (!SwingUtilities.isEventDispatchThread()){
            SwingUtilities.invokeLater(new Runnable() {
            	
                @Override
                public void run() {
                	if (slider.isRequestFocusEnabled()) {
                		slider.requestFocus();
                	}
                }
            });
        }
		slider.addChangeListener(new ChangeListener() {
			
			@Override
			public void stateChanged(ChangeEvent e) {
				// With the range 0 to 100, reaching exactly 0 or 100 unlocks, and 1 or 99 does
				// not.
				if (slider.getValue() == slider.getMaximum() || slider.getValue() == slider.getMinimum()) {
					IWindowManager manager = DBHelper.getDefault().getWindowManager();
					if (manager != null) {
						manager.setLockscreenState(false);
					}
				} else {
					// Releasing a key clears the adjusting flag, which fires a change event, so a
					// value left at, say, 49 resets to 50 here.
					if (!slider.getValueIsAdjusting()) {
						slider.setValue(50);
						slider.setUI(slider.getUI());
					}
				}
			}
		});
		slider.addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent e) {
				slider.setValueIsAdjusting(true);
			}

			@Override
			public void keyReleased(KeyEvent e) {
				slider.setValueIsAdjusting(false);
			}
		});
		JLabel label = new JLabel("Spin to unlock"); //$NON-NLS-1$
		label.setFont(label.getFont().deriveFont(24.0f));
		label.setForeground(Color.white);
		label.putClientProperty("OutlineColor", Color.gray); //$NON-NLS-1$
		
		addMouseListener(new MouseAdapter() {
			
		});

		add(label,  new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.SOUTH, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		add(slider,  new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

	}
	
	@Override
	protected void paintComponent(Graphics g) {
		// The image is drawn at the origin at its own size, not scaled to the panel.
		if (bgImage != null) {
			try {
				g.drawImage(bgImage, 0, 0, null);
			} catch (Exception e) {
			}
		}
		if (g instanceof Graphics2D) {			
			Color col1 = new Color(0, 0, 0, 200);
			Color col2 = new Color(0, 0, 0, 50);
			// Cyclic gradient from alpha 50 at the top-left to alpha 200 at the bottom-right, so
			// the lower-right corner is darkest.
			Paint p = new GradientPaint(0.0f, 0.0f, col2, getWidth(), getHeight(), col1, true);
			Graphics2D g2d = ((Graphics2D)g);
			g2d.setPaint(p);
			g2d.fillRect(0, 0, getWidth(), getHeight());
		} else {
			super.paintComponent(g);
		}
	}
}
