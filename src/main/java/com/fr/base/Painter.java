package com.fr.base;

import java.awt.Graphics;
import java.io.Serializable;

/**
 * A cell or float element value that draws itself, such as an uploaded image, a barcode or a
 * chart.
 */
public interface Painter extends XMLable, Serializable {

    /**
     * Draws the value into the area (0, 0, width, height).
     *
     * @param resolution the resolution (dots per inch) of the Graphics
     * @param style      the style of the element that holds the value
     */
    void paint(Graphics g, int width, int height, int resolution, Style style);
}
