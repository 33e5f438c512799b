/*
 * Bundles a paper size, a margin and an orientation code for a report's pages and applies them to
 * a java.awt.print PageFormat for printing. In XML the orientation is an attribute and the size
 * and margin are child elements. readXML is called once for the attributes and once for each child
 * tag, and each child replaces its part with a freshly read object. Equality, hash and clone all
 * work through the two parts.
 */
package com.fr.report;

import com.fr.base.XMLable;
import com.fr.base.unit.UNIT;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

import java.awt.print.PageFormat;
import java.awt.print.Paper;

/**
 * Paper size, margins and orientation of a report's pages. Orientation 0 is portrait
 * ({@link ReportConstants#PORTRAIT}) and 1 is landscape ({@link ReportConstants#LANDSCAPE}).
 */
public class PaperSetting implements XMLable {
    public static final String XML_TAG = "PaperSetting";

    /**
     * Starts as A4 with default margins; the setters accept null, which writeXML, equals, hashCode
     * and clone each skip.
     */
    private PaperSize paperSize = new PaperSize();
    private Margin margin = new Margin();
    /**
     * Only ReportConstants.LANDSCAPE is tested in modifyPageFormat, so any other value prints as
     * portrait.
     */
    private int orientation = ReportConstants.PORTRAIT;

    public PaperSetting() {
    }

    public PaperSize getPaperSize() {
        return paperSize;
    }

    public void setPaperSize(PaperSize paperSize) {
        this.paperSize = paperSize;
    }

    public Margin getMargin() {
        return margin;
    }

    public void setMargin(Margin margin) {
        this.margin = margin;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * Sets the paper of the page format to this size (in points) with the margins as imageable
     * area, each margin at least the printer's own offset, and turns the format to landscape when
     * this setting is landscape.
     */
    public PageFormat modifyPageFormat(PageFormat pageFormat, UNIT printerX, UNIT printerY) {
        // PageFormat.getPaper returns a copy, so the changed Paper takes effect only when setPaper
        // passes it back further down.
        Paper paper = pageFormat.getPaper();
        double width = toPoint(paperSize.getWidth());
        double height = toPoint(paperSize.getHeight());
        // The left and top margins are raised to the printer's offsets when those are larger, and
        // a null offset counts as 0; right and bottom are not adjusted. For example, a 0.75 inch
        // left margin is 54 points, so an 18-point offset leaves it at 54.
        double left = Math.max(toPoint(margin.getLeft()), printerX == null ? 0 : toPoint(printerX));
        double top = Math.max(toPoint(margin.getTop()), printerY == null ? 0 : toPoint(printerY));
        double right = toPoint(margin.getRight());
        double bottom = toPoint(margin.getBottom());
        paper.setSize(width, height);
        // Width and height are clamped at 0 so that wide margins cannot give a negative area; A4
        // is about 595 by 842 points, and with 54-point left and right margins the width is about
        // 487.
        paper.setImageableArea(left, top, Math.max(0, width - left - right), Math.max(0, height - top - bottom));
        pageFormat.setPaper(paper);
        // The paper keeps its portrait dimensions; landscape is set on the format instead.
        pageFormat.setOrientation(orientation == ReportConstants.LANDSCAPE ? PageFormat.LANDSCAPE : PageFormat.PORTRAIT);
        return pageFormat;
    }

    private static double toPoint(UNIT unit) {
        // Calls toPixD with 72, which the method's doc gives as a conversion to points; 0.75 inch
        // gives 54.
        return unit.toPixD(72);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // A missing orientation attribute falls back to portrait.
            this.orientation = reader.getAttrAsInt("orientation", ReportConstants.PORTRAIT);
        } else if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (PaperSize.XML_TAG.equals(tagName)) {
                // A new PaperSize starts as A4, so its readXML has current lengths to fall back on
                // for missing attributes; Margin at 762 works the same way.
                PaperSize ps = new PaperSize();
                reader.readXMLObject(ps);
                this.paperSize = ps;
            } else if (Margin.XML_TAG.equals(tagName)) {
                Margin m = new Margin();
                reader.readXMLObject(m);
                this.margin = m;
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("orientation", orientation);
        if (paperSize != null) {
            paperSize.writeXML(writer);
        }
        if (margin != null) {
            margin.writeXML(writer);
        }
        writer.end();
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof PaperSetting)) {
            return false;
        }
        PaperSetting ps = (PaperSetting) obj;
        // The parts are compared through equal, so a null size or margin matches only another
        // null.
        return orientation == ps.orientation && equal(paperSize, ps.paperSize) && equal(margin, ps.margin);
    }

    private static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public int hashCode() {
        return orientation + (paperSize == null ? 0 : paperSize.hashCode() * 31) + (margin == null ? 0 : margin.hashCode());
    }

    public Object clone() throws CloneNotSupportedException {
        // super.clone copies only the references, so the size and margin are then cloned to keep
        // the copy's parts apart from this object's.
        PaperSetting cloned = (PaperSetting) super.clone();
        if (paperSize != null) {
            cloned.paperSize = (PaperSize) paperSize.clone();
        }
        if (margin != null) {
            cloned.margin = (Margin) margin.clone();
        }
        return cloned;
    }
}
