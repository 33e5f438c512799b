/*
 * Holds a width and height as doubles, so sizes such as those of measured or rotated text keep
 * their fractions; equals compares with any Dimension2D by its exact values.
 */
package com.fr.base.core;

import java.awt.geom.Dimension2D;
import java.io.Serializable;

/**
 * A width and a height in double precision.
 */
public class DoubleDimension2D extends Dimension2D implements Serializable {
    private static final long serialVersionUID = -1587446366402553873L;

    private double width;
    private double height;

    public DoubleDimension2D() {
        this(0, 0);
    }

    public DoubleDimension2D(double width, double height) {
        this.width = width;
        this.height = height;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    public void setSize(double width, double height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Any Dimension2D with the same width and height counts as equal, not only this class; values
     * are compared with ==, so a NaN size never equals anything.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof Dimension2D)) {
            return false;
        }
        Dimension2D d = (Dimension2D) obj;
        return d.getWidth() == width && d.getHeight() == height;
    }

    public int hashCode() {
        // Mixes the two sizes' bit patterns as width bits times 31 plus height bits, then folds
        // the high 32 bits into the low 32 with XOR.
        long bits = Double.doubleToLongBits(width) * 31 + Double.doubleToLongBits(height);
        return (int) (bits ^ (bits >>> 32));
    }

    public String toString() {
        return getClass().getName() + "[width=" + width + ",height=" + height + "]";
    }
}
