/*
 * Holds the four page margins as UNIT lengths and reads and writes them as XML attributes in FU.
 * Reading replaces each side with an FU value and falls back to that side's current length when
 * its attribute is absent, so every side must be non-null before readXML runs. Equality and the
 * hash work on FU values, so margins given in different units match when their FU lengths agree.
 */
package com.fr.report;

import com.fr.base.XMLable;
import com.fr.base.unit.FU;
import com.fr.base.unit.INCH;
import com.fr.base.unit.UNIT;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

/**
 * The four page margins, top, left, bottom and right. Stored in FU, written as FU longs.
 */
public class Margin implements XMLable {
    public static final String XML_TAG = "Margin";

    private UNIT top;
    private UNIT left;
    private UNIT bottom;
    private UNIT right;

    /**
     * Default margins: 0.27 inch top and bottom, 0.75 inch left and right.
     */
    public Margin() {
        // The arguments follow the four-argument constructor's order of top, left, bottom, right.
        this(new INCH(0.27f), new INCH(0.75f), new INCH(0.27f), new INCH(0.75f));
    }

    public Margin(UNIT top, UNIT left, UNIT bottom, UNIT right) {
        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
    }

    public UNIT getTop() {
        return top;
    }

    public void setTop(UNIT top) {
        this.top = top;
    }

    public UNIT getLeft() {
        return left;
    }

    public void setLeft(UNIT left) {
        this.left = left;
    }

    public UNIT getBottom() {
        return bottom;
    }

    public void setBottom(UNIT bottom) {
        this.bottom = bottom;
    }

    public UNIT getRight() {
        return right;
    }

    public void setRight(UNIT right) {
        this.right = right;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // The default handed to getAttrAsLong is the side's current length in FU, so a missing
            // attribute keeps the length, though the side still becomes an FU instance.
            this.top = FU.getInstance(reader.getAttrAsLong("top", top.toFU()));
            this.left = FU.getInstance(reader.getAttrAsLong("left", left.toFU()));
            this.bottom = FU.getInstance(reader.getAttrAsLong("bottom", bottom.toFU()));
            this.right = FU.getInstance(reader.getAttrAsLong("right", right.toFU()));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("top", top.toFU()).attr("left", left.toFU())
                .attr("bottom", bottom.toFU()).attr("right", right.toFU()).end();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof Margin)) {
            return false;
        }
        Margin m = (Margin) obj;
        // Sides are compared by FU length rather than by unit, so an INCH side and an FU side of
        // the same length match; a null side in either margin throws NullPointerException.
        return top.toFU() == m.top.toFU() && left.toFU() == m.left.toFU()
                && bottom.toFU() == m.bottom.toFU() && right.toFU() == m.right.toFU();
    }

    public int hashCode() {
        // In Java * binds tighter than ^, so left, bottom and right are each multiplied before the
        // XORs, and swapping two sides usually changes the result; the long is then cut to int.
        return (int) (top.toFU() ^ left.toFU() * 31 ^ bottom.toFU() * 17 ^ right.toFU() * 7);
    }

    public Object clone() throws CloneNotSupportedException {
        // UNIT values are never changed in place, so sharing them is safe.
        return super.clone();
    }

    public String toString() {
        return "Margin[top=" + top + ",left=" + left + ",bottom=" + bottom + ",right=" + right + "]";
    }
}
