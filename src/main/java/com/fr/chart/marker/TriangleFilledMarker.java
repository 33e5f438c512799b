package com.fr.chart.marker;

import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

/**
 * Filled triangle marker, point up.
 */
public class TriangleFilledMarker extends Marker {

	public TriangleFilledMarker() {
	}

	/**
	 * The triangle fits the 2 size square around the point.
	 */
	protected void paintMarker(Graphics2D g2d, double centerX, double centerY) {
		GeneralPath triangle = new GeneralPath();
		// The apex is at the top centre and the base runs along the bottom edge. For example, with
		// size 5 the base is 10 wide and the height is 10.
		triangle.moveTo((float) centerX, (float) (centerY - size));
		triangle.lineTo((float) (centerX + size), (float) (centerY + size));
		triangle.lineTo((float) (centerX - size), (float) (centerY + size));
		triangle.closePath();
		background.paint(g2d, triangle);
	}

	public String getMarkerType() {
		return Marker.TriangleFilledMarker;
	}
}
