package com.fr.report.painter;

import com.fr.base.Style;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * One zone of a bias (diagonally split) cell: the wedge between two cutting lines that start at
 * the cell's corner, and the text written in it.
 * <p>
 * Angles are in degrees from the cell's horizontal edge at the corner (0) to its vertical edge
 * (90). Without a backslash the corner is the top-left one and the graphics' origin stands there;
 * with a backslash the corner is the bottom-left one and y runs upwards, negative.
 * The mode tells where the zone lies: 1 the zone at the top, 2 the zone at the bottom, 3 a zone
 * between the cutting lines, whose text sits on the line halfway between its two edges.
 */
public class BiasZone {

    /**
     * The zone at the top of the cell.
     */
    public static final int TOP_ZONE = 1;
    /**
     * The zone at the bottom of the cell.
     */
    public static final int BOTTOM_ZONE = 2;
    /**
     * A zone between two cutting lines.
     */
    public static final int MIDDLE_ZONE = 3;

    /**
     * The least space in pixels kept between the text and the cell's edges. It is used wherever
     * the style's padding is smaller.
     */
    private static final int GAP = 2;

    private Rectangle2D clip;
    private double startAngle;
    private double endAngle;
    private String text;
    private Style style;
    private int mode;
    private boolean isCenter;
    private boolean isBackSlash;

    public BiasZone(Rectangle2D clip, double startAngle, double endAngle, String text, Style style,
                    int mode, boolean isCenter, boolean isBackSlash) {
        this.clip = clip;
        this.startAngle = startAngle;
        this.endAngle = endAngle;
        this.text = text;
        this.style = style == null ? Style.DEFAULT_STYLE : style;
        this.mode = mode;
        this.isCenter = isCenter;
        this.isBackSlash = isBackSlash;
    }

    /**
     * Writes the text of the zone with the font and paint the graphics holds. The top and bottom
     * zones put their text in their corner of the cell, away from the cutting lines; a middle zone
     * puts it on its middle line: in the middle of that line when centered, else near the cell's
     * edge. hAlign is the cell's horizontal alignment; for a middle zone that is not centered, a
     * left alignment (2) keeps the text nearer the corner.
     */
    public void paintZone(Graphics2D g, int hAlign) {
        // Null or blank text draws nothing.
        if (text == null || text.trim().length() == 0) {
            return;
        }
        double width = clip.getWidth();
        double height = clip.getHeight();
        FontMetrics fm = g.getFontMetrics();
        int textWidth = fm.stringWidth(text);
        int ascent = fm.getAscent();
        int descent = fm.getDescent();
        // The padding is at least GAP, e.g. a style padding of 0 still leaves 2 pixels.
        int padLeft = Math.max(GAP, style.getPaddingLeft());
        int padRight = Math.max(GAP, style.getPaddingRight());

        double x;
        double baseline;
        if (mode == TOP_ZONE) {
            // without a backslash the top zone is the top-right one, with it the top-left one
            x = isBackSlash ? padLeft : width - textWidth - padRight;
            // The baseline sits GAP plus the ascent below the top edge, e.g. ascent 10 gives 12
            // without a backslash.
            baseline = top(height) + GAP + ascent;
        } else if (mode == BOTTOM_ZONE) {
            // without a backslash the bottom zone is the bottom-left one, with it the bottom-right one
            x = isBackSlash ? width - textWidth - padRight : padLeft;
            // The descent is kept above the bottom edge, so letters such as g and y stay inside
            // the cell.
            baseline = bottom(height) - GAP - descent;
        } else {
            // The text runs along the angle halfway between the zone's edges, e.g. a zone from 30
            // to 60 degrees uses 45.
            double middle = Math.toRadians((startAngle + endAngle) / 2);
            double length = rayLength(middle, width, height);
            double distance;
            if (isCenter) {
                distance = length / 2;
            } else {
                // the text's half diagonal keeps it inside the cell at the far end of the line
                double half = Math.sqrt(textWidth * textWidth + (ascent + descent) * (ascent + descent)) / 2;
                // Left alignment puts the text two thirds along the line; any other puts it as far
                // out as it still fits.
                distance = hAlign == 2 ? length * 2 / 3 : length - half - GAP;
                // The text is never nearer the corner than halfway along the line, even when it is
                // too long for the outer part.
                distance = Math.max(distance, length / 2);
            }
            double cx = Math.cos(middle) * distance;
            double cy = Math.sin(middle) * distance;
            if (isBackSlash) {
                // With a backslash, y runs upwards and negative, so the point is mirrored.
                cy = -cy;
            }
            x = cx - textWidth / 2.0;
            // Lowering the baseline by half of ascent minus descent centres the glyphs on the
            // point, e.g. ascent 10 and descent 4 give +3.
            baseline = cy + (ascent - descent) / 2.0;
            // keep the text inside the cell
            x = Math.max(padLeft, Math.min(x, width - textWidth - padRight));
            // Same clamp vertically: the ascent stays below the top edge and the descent above the
            // bottom edge.
            baseline = Math.max(top(height) + ascent, Math.min(baseline, bottom(height) - descent));
        }
        g.drawString(text, (float) x, (float) baseline);
    }

    // the y of the cell's top edge in the zone's coordinates
    private double top(double height) {
        return isBackSlash ? -height : 0;
    }

    // the y of the cell's bottom edge in the zone's coordinates
    private double bottom(double height) {
        return isBackSlash ? 0 : height;
    }

    // the length of the line from the corner at the angle to the cell's far edges
    private static double rayLength(double angle, double width, double height) {
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        // An angle of 90 degrees or more runs along the vertical edge, so the line is as long as
        // the cell is high.
        if (cos <= 0) {
            return height;
        }
        // An angle of 0 or less runs along the horizontal edge, so the line is as long as the cell
        // is wide.
        if (sin <= 0) {
            return width;
        }
        // The line ends at whichever far edge it meets first, e.g. 45 degrees in a 100x50 cell
        // gives min(141, 71) = 71.
        return Math.min(width / cos, height / sin);
    }
}
