/*
 * Stand-in for the maker's licence library (com.tallarix.keys): the license details of a feature
 * with an "Update License" button, shown in a dialog.
 */
package com.tallarix.keys.core.ui;

import com.tallarix.keys.core.RKConsts;
import com.tallarix.keys.core.controller.LicenseUtils;
import com.tallarix.keys.core.model.RKResponse;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;

public class ErrorPanel extends TitledPanel {

	private static final long serialVersionUID = 1L;

	private final LicenseUtils utils;
	private final RKLicenseDetailsMessage message;

	public ErrorPanel(LicenseUtils utils, RKLicenseDetailsMessage message, boolean showInstall) {
		this.utils = utils;
		this.message = message;
		getContentPanel().setLayout(new BorderLayout());
		getContentPanel().add(new RKLicenseDetailsText(message), BorderLayout.CENTER);
		RKResponse resp = message.getResponse();
		if (resp != null)
			setTitleInfo(resp.getCombinedMessage(), !resp.booleanValue() ? 2 : resp.getResponseType() == 2 ? 3 : 1);
		if (showInstall) {
			JButton update = new JButton(RKConsts.getMessage("dialog.button.updatelicense"));
			update.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					doUpdateKey();
				}
			});
			addButton(update);
		}
	}

	/**
	 * Asks for a key; a failed install is shown as an error.
	 */
	public void doUpdateKey() {
		try {
			new KeyInstallPanel(utils, message.getLicenseDescriptor().getFullFeatureID()).performActionInDialog(this);
		} catch (Exception e) {
			showMessage(4, RKConsts.getMessage("dialog.errorpanel.noloadkey.title"),
					RKConsts.getFormattedMessage("dialog.errorpanel.noloadkey.text", new Object[] {e.getLocalizedMessage()}));
		}
	}

	public void performActionInDialog() {
		JOptionPane.showMessageDialog(null, this, "License", JOptionPane.PLAIN_MESSAGE);
	}
}
