package com.fr.chart.marker;

import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;

/**
 * Filled cross marker: a plus shape with arms a third of the marker wide.
 */
public class CrossMarker extends Marker {

	public CrossMarker() {
	}

	/**
	 * The arms reach size from the point and are 2/3 size thick.
	 */
	protected void paintMarker(Graphics2D g2d, double centerX, double centerY) {
		float x = (float) centerX;
		float y = (float) centerY;
		float s = (float) size;
		// t is half the arm thickness: with size 9, t is 3, so arms are 6 thick and reach 9 from
		// the point.
		float t = (float) (size / 3.0);
		GeneralPath cross = new GeneralPath();
		// Twelve corners traced clockwise on screen, starting at the left corner of the top arm;
		// the outline is filled, not stroked.
		cross.moveTo(x - t, y - s);
		cross.lineTo(x + t, y - s);
		cross.lineTo(x + t, y - t);
		cross.lineTo(x + s, y - t);
		cross.lineTo(x + s, y + t);
		cross.lineTo(x + t, y + t);
		cross.lineTo(x + t, y + s);
		cross.lineTo(x - t, y + s);
		cross.lineTo(x - t, y + t);
		cross.lineTo(x - s, y + t);
		cross.lineTo(x - s, y - t);
		cross.lineTo(x - t, y - t);
		cross.closePath();
		background.paint(g2d, cross);
	}

	public String getMarkerType() {
		return Marker.CrossMarker;
	}
}
