package com.fr.chart.marker;

import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

/**
 * Filled five-pointed star marker.
 */
public class StarMarker extends Marker {

	public StarMarker() {
	}

	/**
	 * The outer points lie size from the point, the inner corners 0.4 size; one point is straight up.
	 */
	protected void paintMarker(Graphics2D g2d, double centerX, double centerY) {
		GeneralPath star = new GeneralPath();
		for (int i = 0; i < 10; i++) {
			// Even vertices are the outer points and odd vertices are the inner corners at 0.4
			// size.
			double radius = (i % 2 == 0) ? size : size * 0.4;
			// The ten vertices lie 36 degrees apart. -90 degrees is straight up, because screen y
			// grows downward.
			double angle = -Math.PI / 2 + i * Math.PI / 5;
			float px = (float) (centerX + radius * Math.cos(angle));
			float py = (float) (centerY + radius * Math.sin(angle));
			if (i == 0) {
				star.moveTo(px, py);
			} else {
				star.lineTo(px, py);
			}
		}
		star.closePath();
		background.paint(g2d, star);
	}

	public String getMarkerType() {
		return Marker.StarMarker;
	}
}
