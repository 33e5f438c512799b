package com.fr.chart.marker;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;

/**
 * Hollow diamond marker.
 */
public class DiamondMarker extends Marker {

	public DiamondMarker() {
	}

	/**
	 * The corners lie size away from the point, above, below and to the sides.
	 */
	protected void paintMarker(Graphics2D g2d, double centerX, double centerY) {
		GeneralPath diamond = new GeneralPath();
		diamond.moveTo((float) centerX, (float) (centerY - size));
		diamond.lineTo((float) (centerX + size), (float) centerY);
		diamond.lineTo((float) centerX, (float) (centerY + size));
		diamond.lineTo((float) (centerX - size), (float) centerY);
		diamond.closePath();
		// Saves the caller's stroke so the 1 pixel outline is undone after drawing. The path
		// starts at the top corner and runs clockwise on screen.
		Stroke stroke = g2d.getStroke();
		g2d.setStroke(new BasicStroke(1.0f));
		background.draw(g2d, diamond);
		g2d.setStroke(stroke);
	}

	public String getMarkerType() {
		return Marker.DiamondMarker;
	}
}
