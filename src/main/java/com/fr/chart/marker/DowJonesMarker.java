package com.fr.chart.marker;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;

/**
 * Dow Jones (open-high-low-close) marker: a vertical bar with a tick to the left and one to the right.
 */
public class DowJonesMarker extends Marker {

	public DowJonesMarker() {
	}

	/**
	 * The bar is 2 size high; the left tick sits half size above the point, the right tick half size below it.
	 */
	protected void paintMarker(Graphics2D g2d, double centerX, double centerY) {
		GeneralPath ohlc = new GeneralPath();
		ohlc.moveTo((float) centerX, (float) (centerY - size));
		ohlc.lineTo((float) centerX, (float) (centerY + size));
		// This moveTo starts a separate subpath, so the left tick is not joined to the bottom end
		// of the bar.
		ohlc.moveTo((float) (centerX - size), (float) (centerY - size / 2));
		ohlc.lineTo((float) centerX, (float) (centerY - size / 2));
		ohlc.moveTo((float) centerX, (float) (centerY + size / 2));
		ohlc.lineTo((float) (centerX + size), (float) (centerY + size / 2));
		// The 2 pixel stroke is set only for this draw, and the caller's stroke is put back
		// afterwards.
		Stroke stroke = g2d.getStroke();
		g2d.setStroke(new BasicStroke(2.0f));
		background.draw(g2d, ohlc);
		g2d.setStroke(stroke);
	}

	public String getMarkerType() {
		return Marker.DowJonesMarker;
	}
}
