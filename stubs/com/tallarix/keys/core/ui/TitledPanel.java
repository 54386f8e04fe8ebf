/*
 * Stand-in for the maker's licence library (com.tallarix.keys): a Swing panel with a title line,
 * a content panel and a row of buttons.
 */
package com.tallarix.keys.core.ui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class TitledPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private final JLabel title = new JLabel();
	private final JPanel contentPanel = new JPanel();
	private final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

	public TitledPanel() {
		super(new BorderLayout());
		title.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		add(title, BorderLayout.NORTH);
		add(contentPanel, BorderLayout.CENTER);
		add(buttonPanel, BorderLayout.SOUTH);
	}

	public JPanel getContentPanel() {
		return contentPanel;
	}

	public void addButton(JButton button) {
		buttonPanel.add(button);
	}

	/**
	 * @param type 1 granted, 2 refused, 3 warning, anything else no icon
	 */
	public void setTitleInfo(String text, int type) {
		title.setText(text);
		String icon = type == 1 ? "OptionPane.informationIcon" : type == 2 ? "OptionPane.errorIcon" : type == 3 ? "OptionPane.warningIcon" : null;
		title.setIcon(icon == null ? null : UIManager.getIcon(icon));
	}

	/**
	 * @param type as for LongMessagePane
	 */
	public void showMessage(int type, String title, String text) {
		LongMessagePane.showMessageDialog(this, title, text, type);
	}
}
