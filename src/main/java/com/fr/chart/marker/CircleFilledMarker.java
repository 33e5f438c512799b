package com.fr.chart.marker;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;

/**
 * Filled disc inside a ring.
 */
public class CircleFilledMarker extends Marker {

	public CircleFilledMarker() {
	}

	/**
	 * The ring has radius size; the disc inside it has radius 0.6 size.
	 */
	protected void paintMarker(Graphics2D g2d, double centerX, double centerY) {
		double inner = size * 0.6;
		// The disc is filled before the ring is drawn; with size 5 a radius 3 disc sits inside the
		// radius 5 ring.
		background.paint(g2d, new Ellipse2D.Double(centerX - inner, centerY - inner, inner * 2, inner * 2));
		// The caller's stroke is put back after drawing the ring with width 1.
		Stroke stroke = g2d.getStroke();
		g2d.setStroke(new BasicStroke(1.0f));
		background.draw(g2d, new Ellipse2D.Double(centerX - size, centerY - size, size * 2, size * 2));
		g2d.setStroke(stroke);
	}

	public String getMarkerType() {
		return Marker.CircleFilledMarker;
	}
}
