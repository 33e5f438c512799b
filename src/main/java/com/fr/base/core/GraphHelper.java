package com.fr.base.core;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Dimension2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

/**
 * Drawing helpers shared by cells, float elements, backgrounds and charts.
 * <p>
 * Line styles are the border codes of Excel: 0 none, 1 thin, 2 medium, 3 dashed, 4 dotted,
 * 5 thick, 6 double, 7 hair, 8 medium dashed, 9 dash-dot, 10 medium dash-dot, 11 dash-dot-dot,
 * 12 medium dash-dot-dot, 13 slanted dash-dot, and 14 a thin line of long dashes.
 * <p>
 * Image layouts: 0 tiled, 1 in its own size at the aligned place, 2 stretched over the whole
 * area, 3 scaled to fit the area keeping its proportions, at the aligned place. Alignments are
 * the SwingConstants codes (0 center, 1 top, 2 left, 3 bottom, 4 right).
 */
public class GraphHelper {
    private static final int IMAGE_TILED = 0;
    private static final int IMAGE_DEFAULT = 1;
    private static final int IMAGE_EXTEND = 2;
    private static final int IMAGE_ADJUST = 3;

    /**
     * A 1x1 image whose Graphics gives font metrics when no screen or target is at hand.
     */
    private static final BufferedImage MEASURE_IMAGE = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);

    private GraphHelper() {
    }

    // ---------------------------------------------------------------- lines

    /**
     * The width in points of a line style.
     */
    public static int getLineStyleSize(int lineStyle) {
        // Unknown codes fall to width 1, like thin.
        switch (lineStyle) {
            case 0:
                return 0;
            case 2:
            case 8:
            case 10:
            case 12:
            case 13:
                return 2;
            case 5:
            case 6:
                return 3;
            default:
                return 1;
        }
    }

    /**
     * The stroke that draws a line style; a double line is drawn as one line of its full width.
     */
    public static Stroke getStroke(int lineStyle) {
        // At least 1 wide, so style 0 still yields a 1-wide stroke if asked for. Dashes scale with
        // the width: medium dashed (8) is 2 wide, with dashes of 8 and gaps of 4.
        float width = Math.max(1, getLineStyleSize(lineStyle));
        switch (lineStyle) {
            case 0:
            case 1:
            case 2:
            case 5:
            case 6:
                return new BasicStroke(width);
            case 3:
            case 8:
                return new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f,
                        new float[]{4 * width, 2 * width}, 0);
            case 4:
                return new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f,
                        new float[]{width, width}, 0);
            // The hair line is half a point, whatever the computed width.
            case 7:
                return new BasicStroke(0.5f);
            case 9:
            case 10:
            case 13:
                return new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f,
                        new float[]{4 * width, 2 * width, width, 2 * width}, 0);
            case 11:
            case 12:
                return new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f,
                        new float[]{4 * width, 2 * width, width, 2 * width, width, 2 * width}, 0);
            // At width 1 the dashes are 8 long and the gaps 3.
            case 14:
                return new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f,
                        new float[]{8 * width, 3 * width}, 0);
            default:
                return new BasicStroke(width);
        }
    }

    public static void setStroke(Graphics2D g, BasicStroke stroke) {
        g.setStroke(stroke);
    }

    public static void drawLine(Graphics g, int x1, int y1, int x2, int y2) {
        g.drawLine(x1, y1, x2, y2);
    }

    public static void drawLine(Graphics g, double x1, double y1, double x2, double y2) {
        ((Graphics2D) g).draw(new Line2D.Double(x1, y1, x2, y2));
    }

    /**
     * Draws a line in a line style; style 0 draws nothing and style 6 draws two thin lines.
     */
    public static void drawLine(Graphics g, double x1, double y1, double x2, double y2, int lineStyle) {
        if (lineStyle == 0) {
            return;
        }
        if (lineStyle == 6) {
            // Two thin lines one point to each side of the middle line.
            double len = Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
            // A zero-length line has no direction, so nothing is drawn.
            if (len == 0) {
                return;
            }
            // (nx, ny) is the unit normal. For (0, 0)-(10, 0) it is (0, 1), which gives thin lines
            // at y = 1 and y = -1, two points apart.
            double nx = -(y2 - y1) / len;
            double ny = (x2 - x1) / len;
            draw(g, new Line2D.Double(x1 + nx, y1 + ny, x2 + nx, y2 + ny), 1);
            draw(g, new Line2D.Double(x1 - nx, y1 - ny, x2 - nx, y2 - ny), 1);
            return;
        }
        draw(g, new Line2D.Double(x1, y1, x2, y2), lineStyle);
    }

    /**
     * Strokes the shape in a line style; the stroke of the Graphics is put back afterwards.
     */
    public static void draw(Graphics g, Shape shape, int lineStyle) {
        if (lineStyle == 0 || shape == null) {
            return;
        }
        Graphics2D g2d = (Graphics2D) g;
        Stroke old = g2d.getStroke();
        g2d.setStroke(getStroke(lineStyle));
        g2d.draw(shape);
        g2d.setStroke(old);
    }

    public static void draw(Graphics g, Shape shape) {
        ((Graphics2D) g).draw(shape);
    }

    public static void fill(Graphics g, Shape shape) {
        ((Graphics2D) g).fill(shape);
    }

    public static void fillRect(Graphics g, double x, double y, double width, double height) {
        ((Graphics2D) g).fill(new Rectangle2D.Double(x, y, width, height));
    }

    // ---------------------------------------------------------------- text

    public static void drawString(Graphics g, String text, double x, double y) {
        // Null or empty text draws nothing and never reaches drawString, which rejects null.
        if (text == null || text.length() == 0) {
            return;
        }
        ((Graphics2D) g).drawString(text, (float) x, (float) y);
    }

    public static FontMetrics getFontMetrics(Font font) {
        // A new Graphics for each call, disposed once the metrics are taken.
        Graphics2D g = MEASURE_IMAGE.createGraphics();
        try {
            return g.getFontMetrics(font);
        } finally {
            g.dispose();
        }
    }

    public static FontMetrics getFontMetrics(Font font, Graphics g) {
        if (g == null) {
            // With no Graphics, the text is measured on the 1x1 image.
            return getFontMetrics(font);
        }
        return g.getFontMetrics(font);
    }

    public static double stringWidth(String text, Font font, FontRenderContext frc) {
        if (text == null || text.length() == 0) {
            return 0;
        }
        return font.getStringBounds(text, frc).getWidth();
    }

    /**
     * The size of the box that holds the text turned by the rotation (degrees, counter-clockwise
     * for positive values).
     */
    public static Dimension2D stringDimension(String text, Font font, int rotation, FontRenderContext frc) {
        if (text == null || text.length() == 0) {
            return new DoubleDimension2D(0, 0);
        }
        TextLayout layout = new TextLayout(text, font, frc);
        double w = layout.getAdvance();
        // The height is one full line: ascent, descent and leading. Example: at rotation 90 a 40 x
        // 12 box turns into 12 x 40.
        double h = layout.getAscent() + layout.getDescent() + layout.getLeading();
        // Multiples of 360, negative ones too, skip the turning.
        if (rotation % 360 == 0) {
            return new DoubleDimension2D(w, h);
        }
        // The angle is negated because y grows downward, so positive values turn counter-clockwise
        // on screen.
        Shape turned = AffineTransform.getRotateInstance(-Math.toRadians(rotation))
                .createTransformedShape(new Rectangle2D.Double(0, 0, w, h));
        Rectangle2D bounds = turned.getBounds2D();
        return new DoubleDimension2D(bounds.getWidth(), bounds.getHeight());
    }

    // ---------------------------------------------------------------- images

    /**
     * A new image of the type; a width or height below 1 is taken as 1. An image without alpha
     * (an opaque one) starts white, like paper; one with alpha starts transparent.
     */
    public static BufferedImage createBufferedImage(int width, int height, int imageType) {
        // This constructor can't make type 0 (TYPE_CUSTOM) or below, so those mean ARGB.
        if (imageType <= 0) {
            imageType = BufferedImage.TYPE_INT_ARGB;
        }
        // An image that is not loaded reports -1 for its size; this keeps such a size from failing
        // the constructor.
        BufferedImage image = new BufferedImage(Math.max(1, width), Math.max(1, height), imageType);
        if (!image.getColorModel().hasAlpha()) {
            java.awt.Graphics2D g = image.createGraphics();
            g.setColor(java.awt.Color.white);
            g.fillRect(0, 0, image.getWidth(), image.getHeight());
            g.dispose();
        }
        return image;
    }

    public static BufferedImage createBufferedImageFromImage(Image image) {
        if (image instanceof BufferedImage) {
            // A BufferedImage comes back as the same object, not a copy, so drawing on the result
            // changes it.
            return (BufferedImage) image;
        }
        // Waits so the size is known; if it stays unknown, the copy is 1x1.
        waitForImage(image);
        BufferedImage bi = createBufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = bi.createGraphics();
        g.drawImage(image, 0, 0, null);
        g.dispose();
        return bi;
    }

    private static void waitForImage(Image image) {
        // A known size means nothing to wait for. Otherwise ImageIcon's constructor waits on a
        // MediaTracker until loading ends.
        if (image.getWidth(null) >= 0 && image.getHeight(null) >= 0) {
            return;
        }
        javax.swing.ImageIcon icon = new javax.swing.ImageIcon(image);
        icon.getImageLoadStatus();
    }

    public static void paintImage(Graphics g, int width, int height, Image image, int layout,
                                  int hAlign, int vAlign, int specifiedWidth, int specifiedHeight) {
        paintImage(g, width, height, image, layout, hAlign, vAlign, specifiedWidth, specifiedHeight, false);
    }

    /**
     * Paints the image into the area (0, 0, width, height) by the layout. A specified width or
     * height above 0 replaces the image's own size. notSupportARGB lays translucent images on
     * white first, for outputs that can not show translucency.
     */
    public static void paintImage(Graphics g, int width, int height, Image image, int layout,
                                  int hAlign, int vAlign, int specifiedWidth, int specifiedHeight,
                                  boolean notSupportARGB) {
        paintImageMoved(g, width, height, image, layout, hAlign, vAlign, specifiedWidth, specifiedHeight, 0, 0,
                notSupportARGB);
    }

    /**
     * As paintImage, with the image moved by dx and dy inside the area.
     */
    public static void paintImageMoved(Graphics g, int width, int height, Image image, int layout,
                                       int hAlign, int vAlign, int specifiedWidth, int specifiedHeight,
                                       int dx, int dy, boolean notSupportARGB) {
        // Nothing is drawn on an empty area or with no image.
        if (image == null || width <= 0 || height <= 0) {
            return;
        }
        waitForImage(image);
        if (notSupportARGB) {
            // Flattening comes before the sizes are read, so a specified size still applies to the
            // flattened copy.
            image = flattenOnWhite(image);
        }
        Graphics2D g2d = (Graphics2D) g;
        Object oldHint = g2d.getRenderingHint(RenderingHints.KEY_INTERPOLATION);
        // Bilinear smoothing for scaled images; the clip and hint are put back at the end.
        g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        Shape oldClip = g2d.getClip();
        // clipRect intersects with the current clip, so nothing is drawn outside (0, 0, width,
        // height) or the caller's clip.
        g2d.clipRect(0, 0, width, height);

        int imageWidth = specifiedWidth > 0 ? specifiedWidth : image.getWidth(null);
        int imageHeight = specifiedHeight > 0 ? specifiedHeight : image.getHeight(null);
        // If the size is still unknown (-1) and none is specified, nothing is drawn.
        if (imageWidth > 0 && imageHeight > 0) {
            if (layout == IMAGE_TILED) {
                // Tiles start at or left of 0 so that the left and top edges are covered. With
                // width 30, dx 40 gives 10, moved to -20; dx -10 stays -10.
                int startX = dx % imageWidth;
                int startY = dy % imageHeight;
                if (startX > 0) {
                    startX -= imageWidth;
                }
                if (startY > 0) {
                    startY -= imageHeight;
                }
                for (int x = startX; x < width; x += imageWidth) {
                    for (int y = startY; y < height; y += imageHeight) {
                        g2d.drawImage(image, x, y, imageWidth, imageHeight, null);
                    }
                }
            } else if (layout == IMAGE_EXTEND) {
                // Stretching ignores the alignment and any specified size.
                g2d.drawImage(image, dx, dy, width, height, null);
            } else {
                if (layout == IMAGE_ADJUST) {
                    // Example: a 50x50 image in a 200x100 area gets scale 2 and becomes 100x100;
                    // centered, it starts at x 50.
                    double scale = Math.min((double) width / imageWidth, (double) height / imageHeight);
                    // At least 1 pixel, so a very thin image still draws.
                    imageWidth = Math.max(1, (int) (imageWidth * scale));
                    imageHeight = Math.max(1, (int) (imageHeight * scale));
                }
                // Codes 2 and 4 are left and right, 1 and 3 top and bottom; any other code
                // centers.
                int x = alignedOffset(width, imageWidth, hAlign, 2, 4);
                int y = alignedOffset(height, imageHeight, vAlign, 1, 3);
                g2d.drawImage(image, x + dx, y + dy, imageWidth, imageHeight, null);
            }
        }

        g2d.setClip(oldClip);
        if (oldHint != null) {
            g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, oldHint);
        }
    }

    private static int alignedOffset(int space, int size, int align, int start, int end) {
        if (align == start) {
            return 0;
        } else if (align == end) {
            // If the image is larger than the space, the offset is negative and the clip cuts off
            // what overflows.
            return space - size;
        }
        return (space - size) / 2;
    }

    private static Image flattenOnWhite(Image image) {
        int w = image.getWidth(null);
        int h = image.getHeight(null);
        // An image that is not loaded is returned unchanged.
        if (w <= 0 || h <= 0) {
            return image;
        }
        // An RGB image has no alpha, so translucent pixels end up blended with white.
        BufferedImage rgb = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = rgb.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, w, h);
        g.drawImage(image, 0, 0, null);
        g.dispose();
        return rgb;
    }
}
