/*
 * Supplies shared solid-color backgrounds. getInstance keeps one instance per Color in a static
 * map, and readResolve sends deserialized objects back to that map, so equal colors usually
 * resolve to the same object. paint fills a shape and draw strokes its outline with the color.
 * Both put back the caller's previous Paint and do nothing when the color is null. toJSONObject
 * adds the color as a CSS string to the base data.
 */
package com.fr.base.background;

import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.util.Utils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.io.InvalidObjectException;
import java.util.HashMap;
import java.util.Map;

/**
 * Background with a color.
 */
public class ColorBackground extends AbstractBackground {
    private static final long serialVersionUID = -6930147321476711514L;

    // 常用颜色实例
    private static Map initializeCBG = new HashMap();

    /**
     * The fill color. Null is allowed and makes paint and draw return without painting.
     */
    private Color color = null;

    public static ColorBackground getInstance() {
        return getInstance(null);
    }

    /**
     * Returns the cached instance for c, creating and storing one on the first request. The
     * HashMap compares keys by Color equality, so two equal Color objects share one background,
     * and null is a valid key, which the no-argument getInstance uses.
     */
    public static ColorBackground getInstance(Color c) {
        Object oldbg = initializeCBG.get(c);
        if (oldbg != null) {
            return (ColorBackground) oldbg;
        }
        ColorBackground newbg = new ColorBackground(c);
        initializeCBG.put(c, newbg);
        return newbg;
    }

    /**
     * ColorBackground Constructor
     */
    private ColorBackground(Color c) {
        super();
        color = c;
    }

    public Color getColor() {
        return color;
    }

    /**
     * paint shape
     */
    public void paint(Graphics g, Shape shape) {
        Color color = getColor();
        if (color == null) {
            return;
        }

        Graphics2D g2d = (Graphics2D) g;
        // The current Paint is saved so that filling with this color does not leave it set on the
        // caller's Graphics2D; draw below follows the same save and restore pattern.
        final Paint old = g2d.getPaint();
        g2d.setPaint(color);
        g2d.fill(shape);
        g2d.setPaint(old);
    }

    /**
     * ColorBackground.draw函数注释： 绘制shape的边框
     * 
     * @param shape
     *            指定图形
     * @param g
     */
    public void draw(Graphics g, Shape shape) {
        Color color = getColor();
        if (color == null) {
            return;
        }

        Graphics2D g2d = (Graphics2D) g;
        final Paint old = g2d.getPaint();
        g2d.setPaint(color);
        g2d.draw(shape);
        g2d.setPaint(old);

    }

    /**
     * equals
     */
    public boolean equals(Object obj) {
        // Only the colors are compared, through ComparatorUtils.equals.
        return ((obj instanceof ColorBackground) && ComparatorUtils.equals(((ColorBackground) obj).getColor(),
                this.getColor()));
    }

    /**
     * clone
     */
    public Object clone() throws CloneNotSupportedException {
        return (ColorBackground) super.clone();
    }

    /**
     * Class object for this type, resolved through loadClass on its first use in readResolve and
     * reused afterwards.
     */
    static Class colorBackgroundClass;

    /**
     * read object.
     * 
     * @throws InvalidObjectException
     *             NonSetException
     */
    protected Object readResolve() throws InvalidObjectException {
        // Deserialized objects of a subclass are rejected. Otherwise the cached instance for the
        // color is returned, or this object becomes the cached one, so deserialization keeps using
        // the per-color map.
        if (getClass() != (colorBackgroundClass == null ? (colorBackgroundClass = loadClass("com.fr.base.background.ColorBackground")) : colorBackgroundClass))
            throw new InvalidObjectException("subclass didn't correctly implement readResolve");
        Object bg = initializeCBG.get(this.color);
        if (bg == null) {
            bg = this;
            initializeCBG.put(this.color, bg);
        }
        return bg;
    }

    @Override
    public JSONObject toJSONObject() throws JSONException {
        JSONObject backgroundData = super.toJSONObject();

        if (this.color != null) {
            // The color key is only written when a color is set; a null color adds nothing beyond
            // the base data.
            backgroundData.put("color", Utils.javaColorToCSSColor(this.color));
        }

        return backgroundData;
    }

    @Override
    public String getBackgroundType() {
        return "ColorBackground";
    }

    /*
     * Resolves the class with the given name.
     */
    static Class loadClass(String clName) {
        try {
            // A missing class is rethrown as NoClassDefFoundError, so callers need not handle a
            // checked exception.
            return Class.forName(clName);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
