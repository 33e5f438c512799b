package com.fr.chart.marker;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;

/**
 * X marker: two crossing diagonal lines.
 */
public class XMarker extends Marker {

	public XMarker() {
	}

	/**
	 * The lines join the corners of the 2 size square around the point.
	 */
	protected void paintMarker(Graphics2D g2d, double centerX, double centerY) {
		GeneralPath x = new GeneralPath();
		x.moveTo((float) (centerX - size), (float) (centerY - size));
		x.lineTo((float) (centerX + size), (float) (centerY + size));
		// The second diagonal starts with moveTo, so it is a separate stroke and is not joined to
		// the end of the first.
		x.moveTo((float) (centerX + size), (float) (centerY - size));
		x.lineTo((float) (centerX - size), (float) (centerY + size));
		// The caller's stroke is restored after the 2 pixel draw.
		Stroke stroke = g2d.getStroke();
		g2d.setStroke(new BasicStroke(2.0f));
		background.draw(g2d, x);
		g2d.setStroke(stroke);
	}

	public String getMarkerType() {
		return Marker.XMarker;
	}
}
