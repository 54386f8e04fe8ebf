/*
 * Builds the lockscreen overlay: a "Spin to unlock" label above a circular slider, with mouse
 * input blocked on the panel. The slider rests at 50 on a 0 to 100 range. Turning it to either end
 * calls setLockscreenState(false) on the window manager found through DBHelper, while stopping
 * anywhere in between springs it back to 50.
 */
package com.tallarix.rice.dashboardsuite.system;

import com.tallarix.swingbean.ui.CircleSliderUI;
import com.tallarix.swingbean.ui.SliderUIFactory;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 
 * OverlayscreenPanel to block/mask the UI while the screen is locked through
 * {@link IWindowManager#setLockscreenState(boolean)}.
 *
 */
public class LocksceenPanel extends OverlayscreenPanel
{

	@Override
	protected void createView()
	{
		this.setLayout(new GridBagLayout());
		this.setOpaque(false);
		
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
		// Starting in adjusting mode keeps the change listener from snapping the value back before
		// any key has been released.
		slider.setValueIsAdjusting(true);
		// Focus is requested later, on the event dispatch thread, only when the panel is built off
		// that thread; built on it, no focus request is made.
		if(!SwingUtilities.isEventDispatchThread())
		{
			SwingUtilities.invokeLater(new Runnable()
			{		
				@Override
				public void run() 
				{
					if(slider.isRequestFocusEnabled()) slider.requestFocus();
				}
			});
		}

		slider.addChangeListener(new ChangeListener() {
			/* (non-Javadoc)
			 * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
			 */
			@Override
			public void stateChanged(ChangeEvent e) 
			{
				// For example, a value of 100 or 0 unlocks; if no window manager is registered
				// yet, nothing happens.
				if(slider.getValue() == slider.getMaximum() || slider.getValue() == slider.getMinimum()) {
				
					// Spun all the way to either end: unlock.
					IWindowManager manager = DBHelper.getDefault().getWindowManager();
					if(manager != null) manager.setLockscreenState(false);
				}
				else
				{
					// While a key is held the value is left where it is; once adjusting ends at,
					// say, 73, it goes back to 50.
					if(slider.getValueIsAdjusting()) return;
					slider.setValue(50);
					slider.setUI(slider.getUI()); //Reset to default 
				}
				
			}
		});
		
		slider.addKeyListener(new KeyAdapter() {

			/* (non-Javadoc)
			 * @see java.awt.event.KeyAdapter#keyPressed(java.awt.event.KeyEvent)
			 */
			@Override
			public void keyPressed(KeyEvent e) 
			{
				slider.setValueIsAdjusting(true);			}
			
			@Override
			public void keyReleased(KeyEvent e)
			{
				// Clearing the flag, when it was set, fires a change event, which runs the
				// snap-back check above with the value reached.
				slider.setValueIsAdjusting(false);
			}
			
			
		});
		
		
		
		JLabel label = new JLabel("Spin to unlock");
		label.setFont(label.getFont().deriveFont(24f));
		label.setForeground(Color.WHITE);
		label.putClientProperty("OutlineColor", Color.gray);
		blockMouseInput();
		
		// The label is anchored SOUTH and the slider NORTH, so the label and slider meet in the
		// middle.
		add(label, new GridBagConstraints (0, 0, 1, 1, 1, 1, GridBagConstraints.SOUTH, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0,0));
		
		// Both rows have a weight of 1, so each gets half the panel height.
		add(slider, new GridBagConstraints (0, 1, 1, 1, 1, 1, GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0,0));

		
	}

}
