package com.fr.report.painter.shape;

import com.fr.base.AbstractPainter;
import com.fr.base.Style;
import com.fr.base.background.Background;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

/**
 * Paints a shape over the whole area of its float element: filled with the style's background and
 * outlined in the color of the style's font. This one is a rectangle; the subclasses give other
 * shapes.
 */
public class ShapePainter extends AbstractPainter {

    public ShapePainter() {
    }

    /**
     * The shape filling a width x height area, its outline kept inside the area.
     */
    protected Shape createShape(int width, int height) {
        // Minus one keeps the right and bottom outline on the last pixels inside the area, e.g. 0
        // to 99 in a 100 wide area.
        return new Rectangle2D.Double(0, 0, Math.max(0, width - 1), Math.max(0, height - 1));
    }

    /**
     * Whether the shape is filled with the background; a line has no inside.
     */
    protected boolean isFilled() {
        return true;
    }

    public void paint(Graphics g, int width, int height, int resolution, Style style) {
        // An empty area paints nothing.
        if (width <= 0 || height <= 0) {
            return;
        }
        if (style == null) {
            style = Style.DEFAULT_STYLE;
        }
        // A copy, so the antialiasing hint and the paint do not stay on the caller's graphics. It
        // is disposed at the end.
        Graphics2D g2d = (Graphics2D) g.create();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Shape shape = createShape(width, height);
        Background background = style.getBackground();
        // The fill comes before the outline, so the outline is drawn over the background.
        if (isFilled() && background != null) {
            background.paint(g2d, shape);
        }
        Color foreground = style.getFRFont() == null ? null : style.getFRFont().getForeground();
        // Black when the style has no font or the font has no color.
        g2d.setPaint(foreground == null ? Color.black : foreground);
        g2d.draw(shape);
        g2d.dispose();
    }

    public boolean equals(Object obj) {
        // This class holds no state of its own, so any two painters of the same class are equal.
        return obj != null && obj.getClass() == this.getClass();
    }

    public int hashCode() {
        return getClass().hashCode();
    }
}
