package com.fr.chart.marker;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;

/**
 * Ring marker: a circle drawn with a thick line.
 */
public class CircleMarker extends Marker {

	public CircleMarker() {
	}

	/**
	 * The ring's outer radius is size; its line is a third of size wide, at least 1 pixel.
	 */
	protected void paintMarker(Graphics2D g2d, double centerX, double centerY) {
		// The width never drops below 1, so small markers keep a visible ring.
		float width = (float) Math.max(1.0, size / 3.0);
		// Pulling the radius in by half the width keeps the outer edge at size: size 6 gives width
		// 2, radius 5, outer edge 6.
		double radius = size - width / 2.0;
		Stroke stroke = g2d.getStroke();
		g2d.setStroke(new BasicStroke(width));
		background.draw(g2d, new Ellipse2D.Double(centerX - radius, centerY - radius, radius * 2, radius * 2));
		g2d.setStroke(stroke);
	}

	public String getMarkerType() {
		return Marker.CircleMarker;
	}
}
