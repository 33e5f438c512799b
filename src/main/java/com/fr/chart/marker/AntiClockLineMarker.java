package com.fr.chart.marker;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Line2D;

/**
 * A horizontal line turned 45 degrees anticlockwise, from bottom left to top right.
 */
public class AntiClockLineMarker extends Marker {

	public AntiClockLineMarker() {
	}

	/**
	 * The line joins two corners of the 2 size square around the point.
	 */
	protected void paintMarker(Graphics2D g2d, double centerX, double centerY) {
		// The caller's stroke is saved and put back so the width 2 stroke does not leak out.
		Stroke stroke = g2d.getStroke();
		g2d.setStroke(new BasicStroke(2.0f));
		// Screen y grows downward, so starting at centerY + size is the bottom left corner.
		background.draw(g2d, new Line2D.Double(centerX - size, centerY + size, centerX + size, centerY - size));
		g2d.setStroke(stroke);
	}

	public String getMarkerType() {
		return Marker.AntiClockLineMarker;
	}
}
