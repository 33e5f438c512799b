package com.fr.chart.marker;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Line2D;

/**
 * Minus sign marker: a horizontal line.
 */
public class MinusSignMarker extends Marker {

	public MinusSignMarker() {
	}

	/**
	 * The line is 2 size long, centred on the point.
	 */
	protected void paintMarker(Graphics2D g2d, double centerX, double centerY) {
		// The 2 pixel stroke applies only to this line. The caller's stroke is restored, so later
		// painting keeps its own width.
		Stroke stroke = g2d.getStroke();
		g2d.setStroke(new BasicStroke(2.0f));
		background.draw(g2d, new Line2D.Double(centerX - size, centerY, centerX + size, centerY));
		g2d.setStroke(stroke);
	}

	public String getMarkerType() {
		return Marker.MinusSignMarker;
	}
}
