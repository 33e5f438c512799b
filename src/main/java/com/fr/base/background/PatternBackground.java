package com.fr.base.background;

import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.util.Utils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.image.BufferedImage;

/**
 * A background of a repeated 8x8 two-color pattern: the set bits of the pattern take the
 * foreground color, the others the background color.
 */
public class PatternBackground extends AbstractBackground {
    private static final long serialVersionUID = -2523012736398862263L;

    /**
     * Each pattern is eight rows; the high bit of a row is its leftmost pixel.
     */
    public static final int[][] PATTERNS = new int[][]{
            {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00}, // background only
            {0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF}, // solid foreground
            {0xAA, 0x55, 0xAA, 0x55, 0xAA, 0x55, 0xAA, 0x55}, // 50% grey
            {0x88, 0x22, 0x88, 0x22, 0x88, 0x22, 0x88, 0x22}, // 25% grey
            {0x80, 0x00, 0x08, 0x00, 0x80, 0x00, 0x08, 0x00}, // 12.5% grey
            {0xFF, 0x00, 0x00, 0x00, 0xFF, 0x00, 0x00, 0x00}, // horizontal stripes
            {0x88, 0x88, 0x88, 0x88, 0x88, 0x88, 0x88, 0x88}, // vertical stripes
            {0x88, 0x44, 0x22, 0x11, 0x88, 0x44, 0x22, 0x11}, // reverse diagonal stripes
            {0x11, 0x22, 0x44, 0x88, 0x11, 0x22, 0x44, 0x88}, // diagonal stripes
            {0xFF, 0x88, 0x88, 0x88, 0xFF, 0x88, 0x88, 0x88}, // grid
            {0x81, 0x42, 0x24, 0x18, 0x18, 0x24, 0x42, 0x81}, // diagonal cross
            {0x10, 0x38, 0x7C, 0xFE, 0x7C, 0x38, 0x10, 0x00}  // diamonds
    };

    private static final int SIZE = 8;

    private int patternIndex = 0;
    private Color foreground = Color.black;
    private Color background = Color.white;

    public PatternBackground() {
    }

    public PatternBackground(int patternIndex, Color foreground, Color background) {
        setPatternIndex(patternIndex);
        this.foreground = foreground;
        this.background = background;
    }

    public int getPatternIndex() {
        return patternIndex;
    }

    /**
     * An index out of range is brought back into the list of patterns.
     */
    private void setPatternIndex(int patternIndex) {
        this.patternIndex = Math.max(0, Math.min(PATTERNS.length - 1, patternIndex));
    }

    public Color getForeground() {
        return foreground;
    }

    public void setForeground(Color foreground) {
        this.foreground = foreground;
    }

    public Color getBackground() {
        return background;
    }

    public void setBackground(Color background) {
        this.background = background;
    }

    /**
     * One 8x8 tile of the pattern; a null color leaves its pixels transparent.
     */
    public Image getImage() {
        BufferedImage tile = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_ARGB);
        int[] rows = PATTERNS[patternIndex];
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                boolean set = (rows[y] & (0x80 >> x)) != 0;
                Color c = set ? foreground : background;
                tile.setRGB(x, y, c == null ? 0 : c.getRGB());
            }
        }
        return tile;
    }

    private Paint createPaint() {
        return new TexturePaint((BufferedImage) getImage(), new Rectangle(0, 0, SIZE, SIZE));
    }

    public void paint(Graphics g, Shape shape) {
        Graphics2D g2d = (Graphics2D) g;
        Paint old = g2d.getPaint();
        g2d.setPaint(createPaint());
        g2d.fill(shape);
        g2d.setPaint(old);
    }

    public void draw(Graphics g, Shape shape) {
        Graphics2D g2d = (Graphics2D) g;
        Paint old = g2d.getPaint();
        g2d.setPaint(createPaint());
        g2d.draw(shape);
        g2d.setPaint(old);
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof PatternBackground)) {
            return false;
        }
        PatternBackground other = (PatternBackground) obj;
        return patternIndex == other.patternIndex && ComparatorUtils.equals(foreground, other.foreground)
                && ComparatorUtils.equals(background, other.background);
    }

    public int hashCode() {
        return patternIndex;
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = super.toJSONObject();
        jo.put("patternIndex", patternIndex);
        if (foreground != null) {
            jo.put("foreground", Utils.javaColorToCSSColor(foreground));
        }
        if (background != null) {
            jo.put("background", Utils.javaColorToCSSColor(background));
        }
        return jo;
    }

    public String getBackgroundType() {
        return "PatternBackground";
    }
}
