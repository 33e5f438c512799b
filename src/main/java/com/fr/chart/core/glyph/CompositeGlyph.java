/*
 * Groups child glyphs into one glyph that draws them in insertion order, reports their combined
 * shape and offers them as its selectable children. Nulls are never stored, so the loops call each
 * entry without a null check. Cloning copies each child, while equality and JSON both work over
 * the list in order.
 */
package com.fr.chart.core.glyph;

import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.chart.core.Glyph;

import java.awt.Graphics;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 由多个图形组成的图形. 按加入的顺序绘制, 形状为各图形形状的合并.
 */
public class CompositeGlyph implements Glyph {

    private static final long serialVersionUID = 2156302812465962237L;

    /**
     * Holds Glyph objects only, in the order add received them; later children draw over earlier
     * ones.
     */
    private List glyphList = new ArrayList();

    public CompositeGlyph() {
    }

    /**
     * 加入一个图形. null 不加入.
     */
    public void add(Glyph glyph) {
        if (glyph != null) {
            glyphList.add(glyph);
        }
    }

    public void draw(Graphics g, int resolution) {
        for (int i = 0; i < glyphList.size(); i++) {
            ((Glyph) glyphList.get(i)).draw(g, resolution);
        }
    }

    /**
     * The shapes of the parts appended unconnected; parts without a shape are skipped.
     */
    public Shape getShape() {
        GeneralPath path = new GeneralPath();
        for (int i = 0; i < glyphList.size(); i++) {
            Shape shape = ((Glyph) glyphList.get(i)).getShape();
            if (shape != null) {
                // With connect set to false, each shape starts its own subpath, so separate parts
                // are not joined by lines.
                path.append(shape, false);
            }
        }
        return path;
    }

    /**
     * The parts themselves are the selectable children.
     */
    public Iterator selectableChildren() {
        // The iterator comes straight from the list, so removing through it changes this glyph.
        return glyphList.iterator();
    }

    public boolean equals(Object obj) {
        return obj instanceof CompositeGlyph && ComparatorUtils.equals(((CompositeGlyph) obj).glyphList, this.glyphList);
    }

    /**
     * The parts are cloned one by one, so the copy can be changed without touching this glyph.
     */
    public Object clone() throws CloneNotSupportedException {
        CompositeGlyph cloned = (CompositeGlyph) super.clone();
        // A fresh list is needed because super.clone copies the field reference, which would leave
        // the copy sharing one list with the original.
        cloned.glyphList = new ArrayList();
        for (int i = 0; i < glyphList.size(); i++) {
            cloned.glyphList.add(((Glyph) glyphList.get(i)).clone());
        }
        return cloned;
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();
        Object[] parts = new Object[glyphList.size()];
        for (int i = 0; i < parts.length; i++) {
            parts[i] = ((Glyph) glyphList.get(i)).toJSONObject();
        }
        // The array keeps the child order, so the JSON lists the parts in drawing order.
        jo.put("glyphList", parts);
        return jo;
    }
}
