package com.fr.chart.marker;

import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;

/**
 * Point marker: a small dot, a third of the size of a round marker.
 */
public class PointMarker extends Marker {

	public PointMarker() {
	}

	/**
	 * The dot has radius size / 3, at least 1 pixel.
	 */
	protected void paintMarker(Graphics2D g2d, double centerX, double centerY) {
		// The 1 pixel floor keeps the dot visible when size is small. For example, size 6 gives
		// radius 2.
		double radius = Math.max(1.0, size / 3.0);
		background.paint(g2d, new Ellipse2D.Double(centerX - radius, centerY - radius, radius * 2, radius * 2));
	}

	public String getMarkerType() {
		return Marker.PointMarker;
	}
}
