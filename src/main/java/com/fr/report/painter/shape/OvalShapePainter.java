package com.fr.report.painter.shape;

import java.awt.Shape;
import java.awt.geom.Ellipse2D;

/**
 * Paints the oval inscribed in the float element.
 */
public class OvalShapePainter extends ShapePainter {

    public OvalShapePainter() {
    }

    protected Shape createShape(int width, int height) {
        // Width and height minus one keep the outline inside the area.
        return new Ellipse2D.Double(0, 0, Math.max(0, width - 1), Math.max(0, height - 1));
    }
}
