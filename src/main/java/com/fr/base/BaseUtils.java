package com.fr.base;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

public class BaseUtils {

    private BaseUtils() {
    }

    /**
     * A resource on the class path; the path is taken from the class path root with or without a
     * leading slash. Null when there is none.
     */
    public static InputStream readResource(String path) {
        if (path == null) {
            return null;
        }
        // The leading slash makes Class.getResourceAsStream resolve from the class path root, not
        // this class's package.
        String p = path.replace('\\', '/');
        if (!p.startsWith("/")) {
            p = "/" + p;
        }
        return BaseUtils.class.getResourceAsStream(p);
    }

    /**
     * The resource's text in UTF-8, or null when there is none.
     */
    public static String readResourceAsString(String path) throws IOException {
        InputStream in = readResource(path);
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Bytes are decoded only after all are read, so a multi-byte character split across
            // buffer reads stays whole.
            return new String(out.toByteArray(), "UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * The image in a class path resource, or null when there is none or it can't be read.
     */
    public static BufferedImage readImage(String path) {
        InputStream in = readResource(path);
        if (in == null) {
            return null;
        }
        return readImage(in);
    }

    /**
     * The image in the stream, or null when it can't be read.
     */
    public static BufferedImage readImage(InputStream in) {
        try {
            // ImageIO.read also returns null when no reader knows the format.
            return ImageIO.read(in);
        } catch (IOException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * The icon of an image resource, or null when there is none.
     */
    public static Icon readIcon(String path) {
        Image image = readImage(path);
        return image == null ? null : new ImageIcon(image);
    }

    /**
     * Writes the image in the format ("png", "jpg", ...); a failure to write is logged.
     */
    public static void writeImage(Image image, String format, OutputStream out) {
        BufferedImage buffered;
        if (image instanceof BufferedImage) {
            buffered = (BufferedImage) image;
        } else {
            // A non-buffered image is drawn onto an ARGB copy of at least 1×1. getWidth(null)
            // gives -1 while the size is unknown, which yields a 1-pixel copy.
            buffered = new BufferedImage(Math.max(1, image.getWidth(null)), Math.max(1, image.getHeight(null)), BufferedImage.TYPE_INT_ARGB);
            buffered.getGraphics().drawImage(image, 0, 0, null);
        }
        try {
            ImageIO.write(buffered, format, out);
        } catch (IOException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * Whether the character is a Latin letter, which a word wrap keeps with its neighbour.
     */
    public static boolean isLetter(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
    }

    /**
     * The cell a name such as "B3" stands for (column B, row 3, both counted from 0 as 1 and 2).
     */
    public static ColumnRow convertCellStringToColumnRow(String cell) {
        return ColumnRow.valueOf(cell);
    }

    /**
     * Sets the style's font, at the resolution, and its color on the graphics; returns the font.
     */
    public static Font getStyleFont(Graphics2D g, Style style, int resolution) {
        FRFont frFont = style.getFRFont();
        Font font = frFont.applyResolutionNP(resolution);
        g.setFont(font);
        g.setPaint(frFont.getForeground());
        return font;
    }

    /**
     * The lines the text is shown in: it breaks at line breaks and, unless the style keeps one
     * line, where a line would grow wider than the paint width less the paddings. A run of Latin
     * letters is kept whole when it fits a line.
     */
    public static List getLineTextList(String text, Style style, Font font, int paintWidth) {
        List lines = new ArrayList();
        if (text == null) {
            return lines;
        }
        if (style == null) {
            style = Style.DEFAULT_STYLE;
        }
        Font measured = font == null ? style.getFRFont() : font;
        java.awt.font.FontRenderContext frc = new java.awt.font.FontRenderContext(null, true, true);
        // This is the room left for text. A paint width of 100 with paddings 2 and 3 leaves 95.
        int width = paintWidth - style.getPaddingLeft() - style.getPaddingRight();
        // A text style of 1 keeps one line; every other value wraps.
        boolean wrap = style.getTextStyle() != 1;
        // CRLF and lone CR become one break each. The -1 limit keeps trailing empty paragraphs, so
        // "a\n" gives the lines "a" and "".
        String[] paragraphs = text.replace("\r\n", "\n").replace('\r', '\n').split("\n", -1);
        for (int p = 0; p < paragraphs.length; p++) {
            String paragraph = paragraphs[p];
            // With no wrapping, or no room, each paragraph becomes a single line as it is.
            if (!wrap || width <= 0) {
                lines.add(paragraph);
                continue;
            }
            StringBuffer line = new StringBuffer();
            int i = 0;
            while (i < paragraph.length()) {
                // A piece is one character, or a whole run of Latin letters.
                int end = i + 1;
                if (isLetter(paragraph.charAt(i))) {
                    while (end < paragraph.length() && isLetter(paragraph.charAt(end))) {
                        end++;
                    }
                }
                String piece = paragraph.substring(i, end);
                // The line is closed before a piece that would overflow it. A piece placed on an
                // empty line always goes in.
                if (line.length() > 0 && measured.getStringBounds(line.toString() + piece, frc).getWidth() > width) {
                    lines.add(line.toString());
                    line.setLength(0);
                }
                if (line.length() == 0 && measured.getStringBounds(piece, frc).getWidth() > width && piece.length() > 1) {
                    // a word wider than the line is broken letter by letter
                    end = i + 1;
                    piece = paragraph.substring(i, end);
                }
                line.append(piece);
                i = end;
            }
            // The last line is added even when empty, so an empty paragraph still takes a line.
            lines.add(line.toString());
        }
        return lines;
    }

    /**
     * As getLineTextList, where vertical text runs down the paint height.
     */
    public static List getLineTextList(String text, Style style, Font font, int paintHeight, int paintWidth) {
        boolean vertical = style != null && style.getVerticalText() == 1;
        return getLineTextList(text, style, font, vertical ? paintHeight : paintWidth);
    }

    /**
     * Draws the text in the box from (0, 0) of the given size, as the style lays it out: lines,
     * paddings, alignments, line spacing and rotation.
     */
    public static void drawString(Graphics2D g, int width, int height, String text, Style style, int resolution) {
        if (text == null || text.length() == 0) {
            return;
        }
        if (style == null) {
            style = Style.DEFAULT_STYLE;
        }
        Font font = getStyleFont(g, style, resolution);
        FontMetrics fm = g.getFontMetrics(font);
        // Rotated text is one unwrapped line centred on the box, ignoring paddings and alignment.
        // The angle is negated because the y axis points down. The transform is restored
        // afterwards.
        if (style.getRotation() != 0) {
            AffineTransform old = g.getTransform();
            g.translate(width / 2.0, height / 2.0);
            g.rotate(-Math.toRadians(style.getRotation()));
            g.drawString(text, -fm.stringWidth(text) / 2f, (fm.getAscent() - fm.getDescent()) / 2f);
            g.setTransform(old);
            return;
        }
        List lines = getLineTextList(text, style, font, width);
        double lineSpacing = com.fr.base.unit.PT.pt2pix(style.getLineSpacing(), resolution);
        double before = com.fr.base.unit.PT.pt2pix(style.getSpacingBefore(), resolution);
        double after = com.fr.base.unit.PT.pt2pix(style.getSpacingAfter(), resolution);
        // Two lines of font height 12 with line spacing 2, 3 before and 1 after give 4 + 2 × 14 =
        // 32 pixels.
        double textHeight = before + after + lines.size() * (fm.getHeight() + lineSpacing);
        double y;
        // A value of 1 starts at the top and 3 ends at the bottom; any other value centres.
        if (style.getVerticalAlignment() == 1) {
            y = before;
        } else if (style.getVerticalAlignment() == 3) {
            y = height - textHeight + before;
        } else {
            y = (height - textHeight) / 2 + before;
        }
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.get(i);
            // Line spacing is added above each line, the first line included.
            y += lineSpacing;
            int lineWidth = fm.stringWidth(line);
            double x;
            // A value of 0 centres without regard to paddings. A value of 4 ends at the right
            // padding, and any other value starts at the left padding.
            if (style.getHorizontalAlignment() == 0) {
                x = (width - lineWidth) / 2.0;
            } else if (style.getHorizontalAlignment() == 4) {
                x = width - style.getPaddingRight() - lineWidth;
            } else {
                x = style.getPaddingLeft();
            }
            // drawString takes the baseline, so the ascent is added to the line's top.
            g.drawString(line, (float) x, (float) (y + fm.getAscent()));
            y += fm.getHeight();
        }
    }

    /**
     * Draws the text downwards, a character a row, centred in the graphics' clip width.
     */
    public static void drawVertical(Graphics2D g, String text, Style style, int resolution) {
        if (text == null) {
            return;
        }
        Font font = getStyleFont(g, style == null ? Style.DEFAULT_STYLE : style, resolution);
        FontMetrics fm = g.getFontMetrics(font);
        java.awt.Rectangle clip = g.getClipBounds();
        // With no clip, the font's widest advance is used as the width.
        int width = clip == null ? fm.getMaxAdvance() : clip.width;
        int y = fm.getAscent();
        for (int i = 0; i < text.length(); i++) {
            String c = text.substring(i, i + 1);
            g.drawString(c, (width - fm.stringWidth(c)) / 2f, y);
            y += fm.getHeight();
        }
    }

    /**
     * The build number of the running server: the time its classes were built, that is the time
     * of the jar holding this class (or of the class file itself when it is not in a jar), as
     * yyyy.MM.dd.HH.mm.ss. Empty when that can't be found.
     */
    public static String readBuildNo() {
        try {
            java.net.URL url = BaseUtils.class.getResource("BaseUtils.class");
            if (url == null) {
                return "";
            }
            java.io.File file;
            if ("jar".equals(url.getProtocol())) {
                // A jar URL path has the form "file:/.../x.jar!/com/fr/base/BaseUtils.class". The
                // part before "!/" is the jar's file URI.
                String path = url.getPath();
                file = new java.io.File(new java.net.URI(path.substring(0, path.indexOf("!/"))));
            } else {
                file = new java.io.File(url.toURI());
            }
            if (!file.exists()) {
                return "";
            }
            return new java.text.SimpleDateFormat("yyyy.MM.dd.HH.mm.ss").format(new java.util.Date(file.lastModified()));
        } catch (Exception e) {
            // Any failure, such as a class loaded from neither a jar nor a file, gives an empty
            // string.
            return "";
        }
    }
}
