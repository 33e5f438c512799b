/*
 * Describes a sheet's width and height as UNIT lengths and offers named constants for common inch
 * and millimetre formats, including rotated variants with width and height swapped. The XML form
 * stores both lengths as FU longs. Equality and hash compare FU values, so sizes built in
 * different units match when their FU lengths agree. PaperSetting creates a default instance
 * before reading, so readXML has current lengths to fall back on when an attribute is missing.
 */
package com.fr.report;

import com.fr.base.XMLable;
import com.fr.base.unit.FU;
import com.fr.base.unit.INCH;
import com.fr.base.unit.MM;
import com.fr.base.unit.UNIT;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

/**
 * The width and height of a sheet of paper, in portrait. Two sizes are equal when both lengths
 * are equal in FU.
 */
public class PaperSize implements XMLable {
    public static final String XML_TAG = "PaperSize";

    /**
     * These constants are ordinary PaperSize objects with setters, so changing one with setWidth
     * or setHeight changes it everywhere it is used; clone one first to get a separate size.
     */
    public static final PaperSize PAPERSIZE_9X11 = new PaperSize(new INCH(9f), new INCH(11f));
    public static final PaperSize PAPERSIZE_10X11 = new PaperSize(new INCH(10f), new INCH(11f));
    public static final PaperSize PAPERSIZE_10X14 = new PaperSize(new INCH(10f), new INCH(14f));
    public static final PaperSize PAPERSIZE_11X17 = new PaperSize(new INCH(11f), new INCH(17f));
    public static final PaperSize PAPERSIZE_15x11 = new PaperSize(new INCH(15f), new INCH(11f));

    /**
     * LETTER and NOTE have the same lengths, so they are equal under equals and give the same
     * hash.
     */
    public static final PaperSize PAPERSIZE_LETTER = new PaperSize(new INCH(8.5f), new INCH(11f));
    public static final PaperSize PAPERSIZE_NOTE = new PaperSize(new INCH(8.5f), new INCH(11f));
    public static final PaperSize PAPERSIZE_LEGAL = new PaperSize(new INCH(8.5f), new INCH(14f));
    /**
     * TABLOID equals PAPERSIZE_11X17 under equals, and LEDGER is the same sheet with width and
     * height swapped.
     */
    public static final PaperSize PAPERSIZE_TABLOID = new PaperSize(new INCH(11f), new INCH(17f));
    public static final PaperSize PAPERSIZE_LEDGER = new PaperSize(new INCH(17f), new INCH(11f));
    public static final PaperSize PAPERSIZE_HALFLETTER = new PaperSize(new INCH(5.5f), new INCH(8.5f));

    /**
     * In the plain A sizes, each size's width is the height of the next size down: A0 is 841 wide,
     * and A1 is 841 high.
     */
    public static final PaperSize PAPERSIZE_A0 = new PaperSize(new MM(841f), new MM(1189f));
    public static final PaperSize PAPERSIZE_A1 = new PaperSize(new MM(594f), new MM(841f));
    public static final PaperSize PAPERSIZE_A2 = new PaperSize(new MM(420f), new MM(594f));
    public static final PaperSize PAPERSIZE_A3 = new PaperSize(new MM(297f), new MM(420f));
    public static final PaperSize PAPERSIZE_A3_XL = new PaperSize(new MM(322f), new MM(445f));
    public static final PaperSize PAPERSIZE_A4 = new PaperSize(new MM(210f), new MM(297f));
    public static final PaperSize PAPERSIZE_A4_XL = new PaperSize(new MM(236f), new MM(322f));
    public static final PaperSize PAPERSIZE_A4_ML = new PaperSize(new MM(210f), new MM(330f));
    public static final PaperSize PAPERSIZE_A5 = new PaperSize(new MM(148f), new MM(210f));
    public static final PaperSize PAPERSIZE_A5_XL = new PaperSize(new MM(174f), new MM(235f));
    public static final PaperSize PAPERSIZE_A6 = new PaperSize(new MM(105f), new MM(148f));
    public static final PaperSize PAPERSIZE_A7 = new PaperSize(new MM(74f), new MM(105f));
    public static final PaperSize PAPERSIZE_A8 = new PaperSize(new MM(52f), new MM(74f));

    public static final PaperSize PAPERSIZE_B0 = new PaperSize(new MM(1000f), new MM(1414f));
    public static final PaperSize PAPERSIZE_B1 = new PaperSize(new MM(707f), new MM(1000f));
    public static final PaperSize PAPERSIZE_B2 = new PaperSize(new MM(500f), new MM(707f));
    public static final PaperSize PAPERSIZE_B3 = new PaperSize(new MM(353f), new MM(500f));
    public static final PaperSize PAPERSIZE_B4 = new PaperSize(new MM(250f), new MM(353f));
    /**
     * The JIS B sizes differ from the plain B sizes, so PAPERSIZE_B4 at 250 by 353 does not equal
     * PAPERSIZE_B4_JIS at 257 by 364.
     */
    public static final PaperSize PAPERSIZE_B4_JIS = new PaperSize(new MM(257f), new MM(364f));
    public static final PaperSize PAPERSIZE_B5_JIS = new PaperSize(new MM(182f), new MM(257f));
    public static final PaperSize PAPERSIZE_B6_JIS = new PaperSize(new MM(128f), new MM(182f));

    /**
     * Each ROTATE size gives the matching portrait size with width and height swapped, so the two
     * do not compare equal; PaperSetting's orientation is a separate way to turn a page.
     */
    public static final PaperSize PAPERSIZE_A3_ROTATE = new PaperSize(new MM(420f), new MM(297f));
    public static final PaperSize PAPERSIZE_A4_ROTATE = new PaperSize(new MM(297f), new MM(210f));
    public static final PaperSize PAPERSIZE_A5_ROTATE = new PaperSize(new MM(210f), new MM(148f));
    public static final PaperSize PAPERSIZE_A6_ROTATE = new PaperSize(new MM(148f), new MM(105f));
    public static final PaperSize PAPERSIZE_B4_JIS_ROTATE = new PaperSize(new MM(364f), new MM(257f));
    public static final PaperSize PAPERSIZE_B5_JIS_ROTATE = new PaperSize(new MM(257f), new MM(182f));
    public static final PaperSize PAPERSIZE_B6_JIS_ROTATE = new PaperSize(new MM(182f), new MM(128f));

    private UNIT width;
    private UNIT height;

    /**
     * A4, the default paper.
     */
    public PaperSize() {
        // Has the same lengths as PAPERSIZE_A4 and equals it, but it is a new object, so changing
        // a default size leaves the constant alone.
        this(new MM(210f), new MM(297f));
    }

    public PaperSize(UNIT width, UNIT height) {
        this.width = width;
        this.height = height;
    }

    public UNIT getWidth() {
        return width;
    }

    public void setWidth(UNIT width) {
        this.width = width;
    }

    public UNIT getHeight() {
        return height;
    }

    public void setHeight(UNIT height) {
        this.height = height;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // Both outcomes give an FU instance: a missing attribute keeps the current length,
            // converted to FU even when it was given in MM or INCH.
            this.width = FU.getInstance(reader.getAttrAsLong("width", width.toFU()));
            this.height = FU.getInstance(reader.getAttrAsLong("height", height.toFU()));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("width", width.toFU()).attr("height", height.toFU()).end();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof PaperSize)) {
            return false;
        }
        PaperSize ps = (PaperSize) obj;
        // Compared in FU, so an MM length and an FU length of the same size match; a null width or
        // height throws NullPointerException.
        return width.toFU() == ps.width.toFU() && height.toFU() == ps.height.toFU();
    }

    public int hashCode() {
        // Computes width times 31 plus height on the long FU values, then cuts the result to int,
        // so sizes that are equal under equals get the same hash.
        return (int) (width.toFU() * 31 + height.toFU());
    }

    public Object clone() throws CloneNotSupportedException {
        // A shallow copy: the width and height objects are shared with the original, while
        // setWidth or setHeight on the copy replaces only the copy's own reference.
        return super.clone();
    }

    public String toString() {
        return "PaperSize[width=" + width + ",height=" + height + "]";
    }
}
