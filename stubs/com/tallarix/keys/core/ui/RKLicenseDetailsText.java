/*
 * Stand-in for the maker's licence library (com.tallarix.keys): read-only text showing a
 * RKLicenseDetailsMessage.
 */
package com.tallarix.keys.core.ui;

import com.tallarix.keys.core.model.RKResponse;

import javax.swing.JTextArea;

public class RKLicenseDetailsText extends JTextArea {

	private static final long serialVersionUID = 1L;

	public RKLicenseDetailsText() {
		setEditable(false);
		setLineWrap(true);
		setWrapStyleWord(true);
	}

	public RKLicenseDetailsText(RKLicenseDetailsMessage message) {
		this();
		setDetailsMessage(message);
	}

	public void setDetailsMessage(RKLicenseDetailsMessage message) {
		StringBuilder text = new StringBuilder();
		text.append(message.getLicenseDescriptor()).append('\n');
		text.append("License: ").append(message.getLicenseData() == null ? "none installed" : "used " + message.getLicenseData().getUsedCount() + " times");
		RKResponse resp = message.getResponse();
		if (resp != null) {
			text.append("\nStatus: ").append(resp.getCombinedMessage());
			if (!message.isCompact() && resp.getLongMessage() != null)
				text.append('\n').append(resp.getLongMessage());
		}
		setText(text.toString());
	}
}
