package com.fr.chart.marker;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * Filled square marker.
 */
public class SquareFilledMarker extends Marker {

	public SquareFilledMarker() {
	}

	/**
	 * The square is 2 size wide, centred on the point.
	 */
	protected void paintMarker(Graphics2D g2d, double centerX, double centerY) {
		// The square is filled, not stroked, so the graphics stroke is left as it is. For example,
		// size 4 gives an 8 by 8 square.
		background.paint(g2d, new Rectangle2D.Double(centerX - size, centerY - size, size * 2, size * 2));
	}

	public String getMarkerType() {
		return Marker.SquareFilledMarker;
	}
}
