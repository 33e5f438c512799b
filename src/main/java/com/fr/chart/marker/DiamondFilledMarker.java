package com.fr.chart.marker;

import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

/**
 * Filled diamond marker.
 */
public class DiamondFilledMarker extends Marker {

	public DiamondFilledMarker() {
	}

	/**
	 * The corners lie size away from the point, above, below and to the sides.
	 */
	protected void paintMarker(Graphics2D g2d, double centerX, double centerY) {
		GeneralPath diamond = new GeneralPath();
		// Corners go top, right, bottom, left; with size 4 the diamond spans 8 units across and 8
		// down.
		diamond.moveTo((float) centerX, (float) (centerY - size));
		diamond.lineTo((float) (centerX + size), (float) centerY);
		diamond.lineTo((float) centerX, (float) (centerY + size));
		diamond.lineTo((float) (centerX - size), (float) centerY);
		diamond.closePath();
		background.paint(g2d, diamond);
	}

	public String getMarkerType() {
		return Marker.DiamondFilledMarker;
	}
}
