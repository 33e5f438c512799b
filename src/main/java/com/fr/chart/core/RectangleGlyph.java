/*
 * Base for glyphs that fill a rectangle: it keeps a visibility flag and a rectangular bounds
 * shape. The bounds are returned as the outline that GeneralGlyph.draw fills. Equality, cloning
 * and JSON add these two values to the general info handled by GeneralGlyph.
 */
package com.fr.chart.core;

import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;

/**
 * 矩形图形基类.
 */
public abstract class RectangleGlyph extends GeneralGlyph {

    private static final long serialVersionUID = -3506981313101696057L;
    protected boolean visible;  //是否显示
    /**
     * Shared placeholder that each new glyph uses as its bounds until setBounds is called: an
     * empty Rectangle at 0,0 whose getBounds2D returns the same object.
     */
    public static RectangularShape NULL_SHAPE = new Rectangle() {
        private static final long serialVersionUID = -6980848876079559525L;

        public Rectangle2D getBounds2D() {
            return this;
        }
    };
    /**
     * Transient, so a deserialized glyph has null bounds; getBounds then returns null, and so do
     * both outline methods.
     */
    protected transient RectangularShape bounds = NULL_SHAPE; //边界.


    /**
     * 设置大小.
     *
     * @param ds 图形边界
     */
    public void setBounds(RectangularShape ds) {
        this.bounds = ds;
    }

    /**
     * 返回矩形对象
     *
     * @return 矩形
     */
    public Rectangle2D getBounds() {
        if (bounds != null) {
            return bounds.getBounds2D();
        }
        return null;

    }

    /**
     * 设置是否显示
     *
     * @param visible 是否显示
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * 是否显示
     *
     * @return 显示
     */
    public boolean isVisible() {
        return this.visible;
    }

    /**
     * 返回设置过透明度的、要填充的形状.
     *
     * @return 被填充的外边界图形.
     */
    public Shape getOutline4Fill() {
        return bounds;
    }

    /**
     * 返回形状
     *
     * @return 形状
     */
    public Shape getShape() {
        return bounds;
    }

    /**
     * 判断两个矩形图形是否相等.
     *
     * @param o 对象
     * @return 相等返回true
     */
    public boolean equals(Object o) {
        if (!(o instanceof RectangleGlyph)) {
            return false;
        }

        RectangleGlyph rg = (RectangleGlyph) o;
        // The info is compared first, then the bounds through getBounds2D, then visibility.
        if (!super.equals(rg)) {
            return false;
        } else if (!ComparatorUtils.equals(rg.getBounds(), this.getBounds())) {
            return false;
        } else if (rg.isVisible() != this.isVisible()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 复制.
     *
     * @return 复制的对象
     * @throws java.lang.CloneNotSupportedException
     *          不支持复制.
     */
    public Object clone() throws CloneNotSupportedException {
        RectangleGlyph rg = (RectangleGlyph) super.clone();
        if (bounds != null) {
            // The clone gets its own copy of the bounds, even of the shared placeholder, so
            // changing the shape of one glyph does not change the other.
            rg.bounds = (RectangularShape) bounds.clone();
        }
        return rg;
    }

    /**
     * 输出为json
     *
     * @return json对象:
     * @throws JSONException 异常
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = super.toJSONObject();
        // Bounds are not written; only visible is added to the general info JSON.
        jo.put("visible", visible);
        return jo;
    }
}
