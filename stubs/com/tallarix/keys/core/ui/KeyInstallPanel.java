/*
 * Stand-in for the maker's licence library (com.tallarix.keys): asks for a license key to install.
 * No licence server takes keys here, so an entered key is always refused with RKException.
 */
package com.tallarix.keys.core.ui;

import com.tallarix.keys.core.RKException;
import com.tallarix.keys.core.controller.LicenseUtils;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class KeyInstallPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * utils and fullFeatureID name where a key would go; the stand-in server takes none.
	 */
	public KeyInstallPanel(LicenseUtils utils, long fullFeatureID) {
		add(new JLabel("License key:"));
		add(new JTextField(24));
	}

	/**
	 * @return false when the user cancels; never true
	 * @throws RKException when a key is entered: the stand-in server refuses every key
	 */
	public boolean performActionInDialog(Component parent) throws RKException {
		if (JOptionPane.showConfirmDialog(parent, this, "Install License Key", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION)
			return false;
		throw new RKException(1);
	}
}
