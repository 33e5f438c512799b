package com.fr.report.core.barcode;

import com.google.zxing.common.BitMatrix;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;

/**
 * An encoded barcode ready to draw: its module matrix, the size of one module in pixels and,
 * for linear codes, the text under the bars.
 */
public class BarcodeImpl {

    private BitMatrix matrix;
    private String text;
    private boolean drawingText;
    private int moduleWidth;
    private int moduleHeight;
    private Font font = new Font("Dialog", Font.PLAIN, 10);
    private Color foreground = Color.black;
    private Color background = Color.white;

    /**
     * moduleWidth is the width of the narrowest bar; moduleHeight the height of a module row
     * (for a linear code the matrix has one row, so this is the bar height).
     */
    public BarcodeImpl(BitMatrix matrix, String text, boolean drawingText, int moduleWidth, int moduleHeight) {
        this.matrix = matrix;
        this.text = text;
        this.drawingText = drawingText;
        // Sizes below 1 become 1, so no module is drawn at zero size.
        this.moduleWidth = Math.max(1, moduleWidth);
        this.moduleHeight = Math.max(1, moduleHeight);
    }

    public void setFont(Font font) {
        // A null font is ignored and the current one kept, and setForeground does the same.
        if (font != null) {
            this.font = font;
        }
    }

    public void setForeground(Color foreground) {
        if (foreground != null) {
            this.foreground = foreground;
        }
    }

    public void setBackground(Color background) {
        // Null is kept here, unlike font and foreground; draw then paints no background.
        this.background = background;
    }

    private int textHeight() {
        if (!drawingText || text == null || text.length() == 0) {
            return 0;
        }
        // Measured on a fresh AWT component, so the size is known before any Graphics exists; it
        // can differ from the metrics of the Graphics draw uses.
        return new java.awt.Canvas().getFontMetrics(font).getHeight();
    }

    public int getWidth() {
        return matrix.getWidth() * moduleWidth;
    }

    public int getHeight() {
        // Text height counts only when text is drawn: 1 row of 50 plus a 13 pixel line gives 63.
        return matrix.getHeight() * moduleHeight + textHeight();
    }

    /**
     * Draws the barcode with its top left corner at x, y.
     */
    public void draw(Graphics2D g, int x, int y) {
        Color old = g.getColor();
        Font oldFont = g.getFont();
        if (background != null) {
            g.setColor(background);
            g.fillRect(x, y, getWidth(), getHeight());
        }
        g.setColor(foreground);
        for (int row = 0; row < matrix.getHeight(); row++) {
            for (int col = 0; col < matrix.getWidth(); col++) {
                if (matrix.get(col, row)) {
                    g.fillRect(x + col * moduleWidth, y + row * moduleHeight, moduleWidth, moduleHeight);
                }
            }
        }
        if (textHeight() > 0) {
            g.setFont(font);
            FontMetrics fm = g.getFontMetrics();
            // Text is centred under the bars; text wider than the barcode starts left of x.
            int tx = x + (getWidth() - fm.stringWidth(text)) / 2;
            // The baseline is the bottom of the bars plus the ascent, so the top of the text meets
            // the bars.
            g.drawString(text, tx, y + matrix.getHeight() * moduleHeight + fm.getAscent());
        }
        // Colour and font are put back so the caller's Graphics is left as it was.
        g.setColor(old);
        g.setFont(oldFont);
    }
}
