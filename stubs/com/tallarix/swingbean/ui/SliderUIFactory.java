/*
 * Stand-in for the maker's Swing component library (com.tallarix.swingbean): makes slider UIs.
 */
package com.tallarix.swingbean.ui;

import javax.swing.JSlider;

public class SliderUIFactory {

	/**
	 * @param slider the slider the UI is for
	 * @param stepsPerTurn how many values one full turn of the knob spans
	 * @param wrap whether turning past the maximum goes on from the minimum (and back)
	 */
	public static CircleSliderUI createCircleSliderUI(JSlider slider, int stepsPerTurn, boolean wrap) {
		return new CircleSliderUI(slider, stepsPerTurn, wrap);
	}
}
