package com.fr.chart.marker;

import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;

/**
 * Filled circle marker.
 */
public class RoundFilledMarker extends Marker {

	public RoundFilledMarker() {
	}

	/**
	 * The disc has radius size and is filled with the background.
	 */
	protected void paintMarker(Graphics2D g2d, double centerX, double centerY) {
		// The disc is filled rather than outlined, so no stroke is set. For example, size 5 spans
		// 10 pixels.
		background.paint(g2d, new Ellipse2D.Double(centerX - size, centerY - size, size * 2, size * 2));
	}

	public String getMarkerType() {
		return Marker.RoundFilledMarker;
	}
}
