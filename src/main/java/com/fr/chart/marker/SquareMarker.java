package com.fr.chart.marker;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;

/**
 * Hollow square marker.
 */
public class SquareMarker extends Marker {

	public SquareMarker() {
	}

	/**
	 * The square is 2 size wide, centred on the point.
	 */
	protected void paintMarker(Graphics2D g2d, double centerX, double centerY) {
		// Saved so the 1 pixel outline stroke set below does not carry over into later painting.
		Stroke stroke = g2d.getStroke();
		g2d.setStroke(new BasicStroke(1.0f));
		background.draw(g2d, new Rectangle2D.Double(centerX - size, centerY - size, size * 2, size * 2));
		g2d.setStroke(stroke);
	}

	public String getMarkerType() {
		return Marker.SquareMarker;
	}
}
