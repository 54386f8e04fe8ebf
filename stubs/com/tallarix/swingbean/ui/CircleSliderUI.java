/*
 * Stand-in for the maker's Swing component library (com.tallarix.swingbean): a slider drawn as a
 * ring with a knob, turned by dragging around the ring. The minimum sits at the top and the value
 * grows clockwise, stepsPerTurn values a full turn.
 */
package com.tallarix.swingbean.ui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JSlider;
import javax.swing.plaf.basic.BasicSliderUI;

public class CircleSliderUI extends BasicSliderUI {

	private static final int KNOB = 10;

	private final int stepsPerTurn;
	private final boolean wrap;

	public CircleSliderUI(JSlider slider, int stepsPerTurn, boolean wrap) {
		super(slider);
		this.stepsPerTurn = stepsPerTurn;
		this.wrap = wrap;
	}

	protected TrackListener createTrackListener(JSlider slider) {
		return new SpinListener();
	}

	/**
	 * The ring, centred in the slider.
	 */
	private Rectangle getRing() {
		int size = Math.max(0, Math.min(slider.getWidth(), slider.getHeight()) - 2 * KNOB - 2);
		return new Rectangle((slider.getWidth() - size) / 2, (slider.getHeight() - size) / 2, size, size);
	}

	/**
	 * The angle of a point around the ring centre, in turns clockwise from the top.
	 */
	private double getTurns(int x, int y) {
		Rectangle ring = getRing();
		return Math.atan2(x - ring.getCenterX(), ring.getCenterY() - y) / (2 * Math.PI);
	}

	public void paint(Graphics g, JComponent c) {
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		Rectangle ring = getRing();
		g2.setStroke(new BasicStroke(4));
		g2.setColor(Color.lightGray);
		g2.drawOval(ring.x, ring.y, ring.width, ring.height);
		double angle = 2 * Math.PI * (slider.getValue() - slider.getMinimum()) / stepsPerTurn;
		int x = (int) Math.round(ring.getCenterX() + ring.width / 2.0 * Math.sin(angle));
		int y = (int) Math.round(ring.getCenterY() - ring.height / 2.0 * Math.cos(angle));
		g2.setColor(Color.white);
		g2.fillOval(x - KNOB, y - KNOB, 2 * KNOB, 2 * KNOB);
		g2.setStroke(new BasicStroke(1));
		g2.setColor(Color.gray);
		g2.drawOval(x - KNOB, y - KNOB, 2 * KNOB, 2 * KNOB);
		g2.dispose();
	}

	/**
	 * Follows the pointer around the ring: each move adds its change of angle to the knob's
	 * turns, so the value does not jump where the angle passes the top.
	 */
	private class SpinListener extends TrackListener {

		private double lastTurns;
		private double knobTurns;

		public void mousePressed(MouseEvent e) {
			slider.requestFocusInWindow();
			lastTurns = getTurns(e.getX(), e.getY());
			knobTurns = (slider.getValue() - slider.getMinimum()) / (double) stepsPerTurn;
			slider.setValueIsAdjusting(true);
		}

		public void mouseDragged(MouseEvent e) {
			double turns = getTurns(e.getX(), e.getY());
			double change = turns - lastTurns;
			change -= Math.floor(change + 0.5);
			lastTurns = turns;
			knobTurns += change;
			int range = slider.getMaximum() - slider.getMinimum();
			if (!wrap)
				knobTurns = Math.max(0, Math.min(knobTurns, range / (double) stepsPerTurn));
			int steps = (int) Math.round(knobTurns * stepsPerTurn);
			slider.setValue(slider.getMinimum() + (wrap ? Math.floorMod(steps, range + 1) : steps));
		}

		public void mouseReleased(MouseEvent e) {
			slider.setValueIsAdjusting(false);
		}
	}
}
