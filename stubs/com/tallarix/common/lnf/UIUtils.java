/*
 * Stand-in for the maker's look-and-feel library (com.tallarix.common.lnf): shared Swing icons.
 */
package com.tallarix.common.lnf;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

public class UIUtils {

	/**
	 * Sets the icon of Swing windows that have no owner: JOptionPane's shared root frame owns
	 * them and they take its icon.
	 */
	public static void setDefaultIcon(ImageIcon icon) {
		JOptionPane.getRootFrame().setIconImage(icon.getImage());
	}

	/**
	 * The icon of a plain tree node.
	 */
	public static Icon getBasicTreeIcon() {
		return UIManager.getIcon("Tree.leafIcon");
	}
}
