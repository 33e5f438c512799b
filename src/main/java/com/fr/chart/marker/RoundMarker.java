package com.fr.chart.marker;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;

/**
 * Hollow circle marker.
 */
public class RoundMarker extends Marker {

	public RoundMarker() {
	}

	/**
	 * The circle has radius size and is stroked with a 1 pixel line.
	 */
	protected void paintMarker(Graphics2D g2d, double centerX, double centerY) {
		// Saved so the 1 pixel stroke set below is undone after drawing and does not change later
		// painting.
		Stroke stroke = g2d.getStroke();
		g2d.setStroke(new BasicStroke(1.0f));
		background.draw(g2d, new Ellipse2D.Double(centerX - size, centerY - size, size * 2, size * 2));
		g2d.setStroke(stroke);
	}

	public String getMarkerType() {
		return Marker.RoundMarker;
	}
}
