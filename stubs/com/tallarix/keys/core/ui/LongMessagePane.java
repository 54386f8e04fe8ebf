/*
 * Stand-in for the maker's licence library (com.tallarix.keys): a message dialog whose text may be
 * long (wrapped, scrollable).
 */
package com.tallarix.keys.core.ui;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class LongMessagePane {

	/**
	 * @param type 4 for an error, anything else for information
	 */
	public static void showMessageDialog(Component parent, String title, String text, int type) {
		JTextArea area = new JTextArea(text);
		area.setEditable(false);
		area.setLineWrap(true);
		area.setWrapStyleWord(true);
		JScrollPane scroll = new JScrollPane(area);
		scroll.setPreferredSize(new Dimension(400, 120));
		JOptionPane.showMessageDialog(parent, scroll, title, type == 4 ? JOptionPane.ERROR_MESSAGE : JOptionPane.INFORMATION_MESSAGE);
	}
}
