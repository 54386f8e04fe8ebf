/*
 * Stand-in for com.sun.awt.AWTUtilities, which left the JDK: hands on to the java.awt.Window and
 * java.awt.GraphicsDevice API that took its place.
 */
package com.sun.awt;

import java.awt.Color;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Window;

public final class AWTUtilities {

	public static enum Translucency {
		TRANSLUCENT(GraphicsDevice.WindowTranslucency.TRANSLUCENT);

		private final GraphicsDevice.WindowTranslucency kind;

		private Translucency(GraphicsDevice.WindowTranslucency kind) {
			this.kind = kind;
		}
	}

	/**
	 * Whether the default screen supports the kind of translucency.
	 */
	public static boolean isTranslucencySupported(Translucency translucency) {
		return GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().isWindowTranslucencySupported(translucency.kind);
	}

	/**
	 * A window that is not opaque paints only what its content paints: its background becomes
	 * fully transparent (the window must be undecorated).
	 */
	public static void setWindowOpaque(Window window, boolean isOpaque) {
		Color bg = window.getBackground();
		window.setBackground(new Color(bg.getRed(), bg.getGreen(), bg.getBlue(), isOpaque ? 255 : 0));
	}
}
