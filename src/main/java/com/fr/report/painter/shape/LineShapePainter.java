/*
 * Describes a line shape that is never filled and remembers its direction, kept in XML as the
 * positiveArrow attribute of a LineAttr element.
 */
package com.fr.report.painter.shape;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

import java.awt.Shape;
import java.awt.geom.Line2D;

/**
 * Paints a diagonal line across the float element: with a positive arrow from the bottom-left
 * corner to the top-right one (rising), otherwise from the top-left corner to the bottom-right
 * one.
 */
public class LineShapePainter extends ShapePainter {

    private boolean positiveArrow = false;

    public LineShapePainter() {
    }

    public LineShapePainter(boolean positiveArrow) {
        this.positiveArrow = positiveArrow;
    }

    public boolean isPositiveArrow() {
        return positiveArrow;
    }

    public void setPositiveArrow(boolean positiveArrow) {
        this.positiveArrow = positiveArrow;
    }

    protected Shape createShape(int width, int height) {
        // Minus one keeps the end points on the last pixel column and row: a 100 x 50 element with
        // a positive arrow goes from (0, 49) to (99, 0).
        double right = Math.max(0, width - 1);
        double bottom = Math.max(0, height - 1);
        return positiveArrow ? new Line2D.Double(0, bottom, right, 0) : new Line2D.Double(0, 0, right, bottom);
    }

    protected boolean isFilled() {
        return false;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "LineAttr".equals(reader.getTagName())) {
            this.positiveArrow = reader.getAttrAsBoolean("positiveArrow", false);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("LineAttr").attr("positiveArrow", positiveArrow).end();
    }

    public boolean equals(Object obj) {
        // super.equals has already checked the class, so the cast holds.
        return super.equals(obj) && ((LineShapePainter) obj).positiveArrow == positiveArrow;
    }

    public int hashCode() {
        // Equal painters have the same direction, so they give the same hash.
        return positiveArrow ? 1 : 0;
    }
}
