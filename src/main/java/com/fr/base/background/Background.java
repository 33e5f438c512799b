package com.fr.base.background;

import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;

import java.awt.Graphics;
import java.awt.Shape;
import java.io.Serializable;

/**
 * What fills a cell, a float element or a chart area: a color, a gradient, an image, a pattern
 * or a texture.
 */
public interface Background extends Serializable, Cloneable {

    /**
     * Fills the shape.
     */
    void paint(Graphics g, Shape shape);

    /**
     * Strokes the outline of the shape.
     */
    void draw(Graphics g, Shape shape);

    /**
     * The name the browser side uses to tell the kinds apart, such as "ColorBackground".
     */
    String getBackgroundType();

    JSONObject toJSONObject() throws JSONException;

    Object clone() throws CloneNotSupportedException;
}
