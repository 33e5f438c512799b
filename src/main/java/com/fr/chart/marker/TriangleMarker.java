/*
 * Draws an unfilled upward triangle: the apex is size above the point and the base runs size below
 * it, from size left to size right.
 */
package com.fr.chart.marker;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;

/**
 * Hollow triangle marker, point up.
 */
public class TriangleMarker extends Marker {

	public TriangleMarker() {
	}

	/**
	 * The triangle fits the 2 size square around the point.
	 */
	protected void paintMarker(Graphics2D g2d, double centerX, double centerY) {
		GeneralPath triangle = new GeneralPath();
		triangle.moveTo((float) centerX, (float) (centerY - size));
		triangle.lineTo((float) (centerX + size), (float) (centerY + size));
		triangle.lineTo((float) (centerX - size), (float) (centerY + size));
		triangle.closePath();
		// The caller's stroke is saved and put back, so the 1 pixel outline does not change later
		// drawing on the same graphics.
		Stroke stroke = g2d.getStroke();
		g2d.setStroke(new BasicStroke(1.0f));
		background.draw(g2d, triangle);
		g2d.setStroke(stroke);
	}

	public String getMarkerType() {
		return Marker.TriangleMarker;
	}
}
