package com.tallarix.rice.dashboardsuite.system;

import com.sun.awt.AWTUtilities;

import java.awt.BorderLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JDialog;
import javax.swing.JPanel;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.graphics.Rectangle;

/**
 * 
 * The LockscreenWindowDialog is a dialog used to lockout the 
 * system by presenting a dialog that must be interacted with in
 * order for the system to run under normal usage.
 *
 */
public class LockscreenWindowDialog extends JDialog
{


	private static final long serialVersionUID = 1L;

	/**
	 * Creates a new LockscreenWindowDialog
	 */
	public LockscreenWindowDialog(Rectangle bounds)
	{
		JPanel lockscreenPanel = new LocksceenPanel();
		this.setUndecorated(true);
		// Takes the SWT rectangle fields directly.
		this.setBounds(bounds.x,bounds.y,bounds.width, bounds.height);
		// Modal, so the rest of the Swing UI cannot be used while it is shown.
		this.setModal(true);
		this.getRootPane().getContentPane().setLayout(new BorderLayout());

		// The background is made transparent only where translucency is supported, and never on
		// macOS.
		if(!(Platform.OS_MACOSX.equals(Platform.getOS())) && AWTUtilities.isTranslucencySupported(AWTUtilities.Translucency.TRANSLUCENT))
		{
			AWTUtilities.setWindowOpaque(this, false);
		}
		

		this.addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyPressed(KeyEvent e)
			{
				if(e.getKeyCode() == KeyEvent.VK_ESCAPE)
				{
					LockscreenWindowDialog.this.setVisible(true);
				}
			}
		});


		this.add(lockscreenPanel, BorderLayout.CENTER);		
	}

}
