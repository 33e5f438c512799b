package com.fr.chart.marker;

import java.awt.Graphics2D;

/**
 * Marker that draws nothing, for series shown without markers.
 */
public class NullMarker extends Marker {

	/**
	 * MarkerFactory.createMarker returns this for every unknown or null type name.
	 */
	public NullMarker() {
	}

	/**
	 * Nothing is drawn.
	 */
	protected void paintMarker(Graphics2D g2d, double centerX, double centerY) {
		// 空标记, 不画任何东西.
	}

	public String getMarkerType() {
		return Marker.NullMarker;
	}
}
