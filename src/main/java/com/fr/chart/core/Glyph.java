/*
 * Defines what each chart element offers: drawing at a resolution, an optional outline shape,
 * selectable children, JSON export and cloning.
 */
package com.fr.chart.core;

import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;

import java.awt.Graphics;
import java.awt.Shape;
import java.io.Serializable;
import java.util.Iterator;

/**
 * 图表中可以绘制的图形元素.
 */
public interface Glyph extends Serializable, Cloneable {

    /**
     * 绘制.
     *
     * @param g          绘图设备
     * @param resolution 分辨率
     */
    public void draw(Graphics g, int resolution);

    /**
     * 返回图形的形状, 用于定位标签和生成热点区域. 可以为null.
     */
    public Shape getShape();

    /**
     * 可以选中的子图形.
     */
    public Iterator selectableChildren();

    public JSONObject toJSONObject() throws JSONException;

    /**
     * Redeclared as public so callers can clone any Glyph through the interface, since
     * Object.clone is protected.
     */
    public Object clone() throws CloneNotSupportedException;
}
