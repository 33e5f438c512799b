package com.fr.chart.marker;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;

/**
 * Equals sign marker: two horizontal lines.
 */
public class AllEqualMarker extends Marker {

	public AllEqualMarker() {
	}

	/**
	 * The lines are 2 size long, half size above and below the point.
	 */
	protected void paintMarker(Graphics2D g2d, double centerX, double centerY) {
		GeneralPath equal = new GeneralPath();
		// With size 4 the lines run from centerX - 4 to centerX + 4, at centerY - 2 and centerY +
		// 2.
		equal.moveTo((float) (centerX - size), (float) (centerY - size / 2));
		equal.lineTo((float) (centerX + size), (float) (centerY - size / 2));
		equal.moveTo((float) (centerX - size), (float) (centerY + size / 2));
		equal.lineTo((float) (centerX + size), (float) (centerY + size / 2));
		// The caller's stroke is put back after drawing with width 2, so later drawing is
		// unaffected.
		Stroke stroke = g2d.getStroke();
		g2d.setStroke(new BasicStroke(2.0f));
		background.draw(g2d, equal);
		g2d.setStroke(stroke);
	}

	public String getMarkerType() {
		return Marker.AllEqualMarker;
	}
}
