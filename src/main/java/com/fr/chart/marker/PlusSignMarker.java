package com.fr.chart.marker;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;

/**
 * Plus sign marker: a vertical and a horizontal line.
 */
public class PlusSignMarker extends Marker {

	public PlusSignMarker() {
	}

	/**
	 * Each line is 2 size long and crosses the point.
	 */
	protected void paintMarker(Graphics2D g2d, double centerX, double centerY) {
		GeneralPath plus = new GeneralPath();
		plus.moveTo((float) (centerX - size), (float) centerY);
		plus.lineTo((float) (centerX + size), (float) centerY);
		// moveTo lifts the pen, so the two lines cross at the point rather than being joined end
		// to start.
		plus.moveTo((float) centerX, (float) (centerY - size));
		plus.lineTo((float) centerX, (float) (centerY + size));
		// The 2 pixel width is set only around the draw call.
		Stroke stroke = g2d.getStroke();
		g2d.setStroke(new BasicStroke(2.0f));
		background.draw(g2d, plus);
		g2d.setStroke(stroke);
	}

	public String getMarkerType() {
		return Marker.PlusSignMarker;
	}
}
