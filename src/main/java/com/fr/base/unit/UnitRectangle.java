/*
 * A rectangle with value equality: each field is compared with UNIT.equals, which compares FU, so
 * a rectangle given in millimetres equals one of the same size given in inches.
 */
package com.fr.base.unit;

import java.io.Serializable;

/**
 * A rectangle whose place and size are lengths.
 */
public class UnitRectangle implements Serializable, Cloneable {
    private static final long serialVersionUID = -6391928473625012847L;

    /**
     * The fields are public and can be reassigned, so the hash of a rectangle changes with them.
     */
    public UNIT x;
    public UNIT y;
    public UNIT width;
    public UNIT height;

    public UnitRectangle(UNIT x, UNIT y, UNIT width, UNIT height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof UnitRectangle)) {
            return false;
        }
        UnitRectangle r = (UnitRectangle) obj;
        // All four fields must be non-null, or equals and hashCode throw NullPointerException.
        return x.equals(r.x) && y.equals(r.y) && width.equals(r.width) && height.equals(r.height);
    }

    public int hashCode() {
        return ((x.hashCode() * 31 + y.hashCode()) * 31 + width.hashCode()) * 31 + height.hashCode();
    }

    /**
     * The four lengths never change, so the copy shares them.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String toString() {
        return "UnitRectangle[x=" + x + ",y=" + y + ",width=" + width + ",height=" + height + "]";
    }
}
