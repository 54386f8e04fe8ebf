/*
 * Pixel sizes for the image factories; StatusImageDescriptorFactory gives every size but 64 a file
 * suffix.
 */
package com.tallarix.rice.dashboardsuite.decorators;

/**
 * Image size constants in pixels.
 *
 */
public interface ImageDescriptorConsts {
	
	public static final int PIXELS_5 = 5;
	public static final int PIXELS_8 = 8;
	public static final int PIXELS_12 = 12;
	public static final int PIXELS_16 = 16;
	public static final int PIXELS_32 = 32;
	public static final int PIXELS_64 = 64;
	
}
