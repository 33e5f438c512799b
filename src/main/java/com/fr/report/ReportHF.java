/*
 * Holds a page header or footer as three element lists (left, center, right), and paints them and
 * reads and writes them as XML. paint calls paintList once per list. paintList splits the list
 * into lines at new line elements, measures each line to place it by its alignment, then draws its
 * pieces from left to right and moves down by each line's height. readXML fills the lists from the
 * LeftList, CenterList and RightList children through readList, and writeLists writes them back
 * under the same three tags. clone copies each list element by element, and fontOf supplies a font
 * scaled to the resolution for both measuring and drawing.
 */
package com.fr.report;

import com.fr.base.FRFont;
import com.fr.base.XMLable;
import com.fr.base.core.GraphHelper;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.report.core.headerfooter.HFElement;
import com.fr.report.core.headerfooter.ImageHFElement;
import com.fr.report.core.headerfooter.NewLineHFElement;
import com.fr.report.core.headerfooter.TextHFElement;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * A page header or footer: three lists of elements, shown at the left, in the middle and at the
 * right of the band. A new line element breaks its list into lines.
 */
public class ReportHF implements XMLable {
    /**
     * Each list holds HFElement objects in display order. The setters store the given list itself,
     * and a null list is tolerated by paintList, writeList and cloneList.
     */
    private List leftList = new ArrayList();
    private List centerList = new ArrayList();
    private List rightList = new ArrayList();

    public ReportHF() {
    }

    public List getLeftList() {
        return leftList;
    }

    public void setLeftList(List leftList) {
        this.leftList = leftList;
    }

    public List getCenterList() {
        return centerList;
    }

    public void setCenterList(List centerList) {
        this.centerList = centerList;
    }

    public List getRightList() {
        return rightList;
    }

    public void setRightList(List rightList) {
        this.rightList = rightList;
    }

    /**
     * Paints the three parts into the rectangle, texts and images. Sizes in the rectangle are
     * pixels at the given resolution; fonts are scaled to it.
     */
    public void paint(Graphics2D g2d, Rectangle2D rect, int width, int currentPageNumber, int totalPages,
                      boolean isPrint, int resolution) {
        // The three parts are painted one after another into the same rectangle, each starting at
        // its top. width is the band width used for alignment, and rect's x is the left edge.
        paintList(g2d, rect, width, leftList, 0, currentPageNumber, totalPages, resolution);
        paintList(g2d, rect, width, centerList, 1, currentPageNumber, totalPages, resolution);
        paintList(g2d, rect, width, rightList, 2, currentPageNumber, totalPages, resolution);
    }

    /**
     * align: 0 left, 1 center, 2 right.
     */
    private void paintList(Graphics2D g2d, Rectangle2D rect, int width, List list, int align,
                           int currentPageNumber, int totalPages, int resolution) {
        // A null or empty list paints nothing and leaves the graphics font and colour untouched.
        if (list == null || list.isEmpty()) {
            return;
        }
        // split into lines of (text, font) pieces
        List lines = new ArrayList();
        // The first line exists before the loop so elements before any new line element have a
        // line to go in. For example, [A, NewLine, B] gives [[A], [B]], and [A, NewLine] gives
        // [[A], []], whose empty last line still takes a default height.
        List line = new ArrayList();
        lines.add(line);
        for (int i = 0; i < list.size(); i++) {
            HFElement he = (HFElement) list.get(i);
            if (he instanceof NewLineHFElement) {
                line = new ArrayList();
                lines.add(line);
                continue;
            }
            line.add(he);
        }
        // The graphics font and colour are saved here and restored after all lines are drawn,
        // because drawing each piece changes them.
        Font oldFont = g2d.getFont();
        Color oldPaint = g2d.getColor();
        double y = rect.getY();
        for (int i = 0; i < lines.size(); i++) {
            List pieces = (List) lines.get(i);
            double lineWidth = 0;
            // ascent counts text pieces only. Images add to the line height but not to the ascent,
            // so text shares one baseline while images hang from the line top.
            int ascent = 0;
            int height = 0;
            for (int j = 0; j < pieces.size(); j++) {
                HFElement he = (HFElement) pieces.get(j);
                Image image = imageOf(he);
                if (image != null) {
                    lineWidth += image.getWidth(null);
                    height = Math.max(height, image.getHeight(null));
                    continue;
                }
                FontMetrics fm = GraphHelper.getFontMetrics(fontOf(he, resolution));
                lineWidth += fm.stringWidth(he.getDisplayText(currentPageNumber, totalPages));
                ascent = Math.max(ascent, fm.getAscent());
                height = Math.max(height, fm.getHeight());
            }
            // A line with no pieces, or with only zero-height images, gets the default font's
            // height so blank lines still move y down.
            if (height == 0) {
                height = GraphHelper.getFontMetrics(fontOf(null, resolution)).getHeight();
            }
            double x = rect.getX();
            // For example, with width 600 and lineWidth 200, a centered line starts at rect x +
            // 200 and a right-aligned one at rect x + 400. A line wider than width starts left of
            // rect x.
            if (align == 1) {
                x += (width - lineWidth) / 2;
            } else if (align == 2) {
                x += width - lineWidth;
            }
            for (int j = 0; j < pieces.size(); j++) {
                HFElement he = (HFElement) pieces.get(j);
                Image image = imageOf(he);
                if (image != null) {
                    // Images are drawn at their own pixel size with their top at the line top, and
                    // are not scaled to the resolution.
                    g2d.drawImage(image, (int) x, (int) y, null);
                    x += image.getWidth(null);
                    continue;
                }
                Font font = fontOf(he, resolution);
                String text = he.getDisplayText(currentPageNumber, totalPages);
                g2d.setFont(font);
                // The text colour is the foreground of a TextHFElement's font. It is black when
                // the element is not a TextHFElement, has no font, or its font has no foreground.
                Color fore = he instanceof TextHFElement && ((TextHFElement) he).getFRFont() != null
                        ? ((TextHFElement) he).getFRFont().getForeground() : Color.black;
                g2d.setColor(fore == null ? Color.black : fore);
                // The baseline is the line top plus the line's largest ascent, so text in
                // different fonts on one line lines up.
                GraphHelper.drawString(g2d, text, x, y + ascent);
                x += GraphHelper.getFontMetrics(font).stringWidth(text);
            }
            // Lines stack by their heights with no check against the rectangle's height, so extra
            // lines are drawn below it.
            y += height;
        }
        g2d.setFont(oldFont);
        g2d.setColor(oldPaint);
    }

    /**
     * The image an image element shows, null for any other element.
     */
    private static Image imageOf(HFElement he) {
        return he instanceof ImageHFElement ? ((ImageHFElement) he).getImage() : null;
    }

    /**
     * Non-text elements and text elements without a font get the default FRFont instance. The
     * result is scaled to the resolution.
     */
    private static Font fontOf(HFElement he, int resolution) {
        FRFont f = null;
        if (he instanceof TextHFElement) {
            f = ((TextHFElement) he).getFRFont();
        }
        if (f == null) {
            f = FRFont.getInstance();
        }
        return f.applyResolutionNP(resolution);
    }

    /**
     * Reads the Header or Footer element the reader stands on.
     */
    public void readXML(XMLableReader reader) {
        // Only LeftList, CenterList and RightList children are read, and other tags are skipped. A
        // missing tag keeps the current list, which is the empty list from the field initializer
        // on a new object.
        reader.readXMLObject(new com.fr.base.xml.XMLReadable() {
            public void readXML(XMLableReader r) {
                if (r.isChildNode()) {
                    String tagName = r.getTagName();
                    if ("LeftList".equals(tagName)) {
                        leftList = readList(r);
                    } else if ("CenterList".equals(tagName)) {
                        centerList = readList(r);
                    } else if ("RightList".equals(tagName)) {
                        rightList = readList(r);
                    }
                }
            }
        });
    }

    private static List readList(XMLableReader reader) {
        final List list = new ArrayList();
        reader.readXMLObject(new com.fr.base.xml.XMLReadable() {
            public void readXML(XMLableReader r) {
                // Only children tagged HFElement.XML_TAG are read, and anything that reads back as
                // something other than an HFElement is dropped.
                if (r.isChildNode() && HFElement.XML_TAG.equals(r.getTagName())) {
                    XMLable he = BaseXMLUtils.readXMLable(r);
                    if (he instanceof HFElement) {
                        list.add(he);
                    }
                }
            }
        });
        return list;
    }

    /**
     * Writes this as a Header (or Footer) element for the given page type.
     */
    public void writeXML(XMLPrintWriter writer, boolean isHeader, Integer reportPageType) {
        // reportPageType is written only when it is given, and ReportPage.writeXML passes null.
        writer.startTAG(isHeader ? "Header" : "Footer");
        if (reportPageType != null) {
            writer.attr("reportPageType", reportPageType.intValue());
        }
        writeLists(writer);
        writer.end();
    }

    /**
     * Writes only the three list elements, inside the element the caller has opened, with no
     * Header or Footer wrapper.
     */
    public void writeXML(XMLPrintWriter writer) {
        writeLists(writer);
    }

    private void writeLists(XMLPrintWriter writer) {
        writeList(writer, "LeftList", leftList);
        writeList(writer, "CenterList", centerList);
        writeList(writer, "RightList", rightList);
    }

    private static void writeList(XMLPrintWriter writer, String tag, List list) {
        writer.startTAG(tag);
        // A null list is written as an empty element, so reading it back gives an empty list, not
        // null.
        for (int i = 0; list != null && i < list.size(); i++) {
            BaseXMLUtils.writeXMLable(writer, (HFElement) list.get(i), HFElement.XML_TAG);
        }
        writer.end();
    }

    /**
     * The clone gets new lists with each element cloned, so editing the clone's elements leaves
     * this object's lists as they are. A null list becomes an empty one.
     */
    public Object clone() throws CloneNotSupportedException {
        ReportHF cloned = (ReportHF) super.clone();
        cloned.leftList = cloneList(leftList);
        cloned.centerList = cloneList(centerList);
        cloned.rightList = cloneList(rightList);
        return cloned;
    }

    private static List cloneList(List list) throws CloneNotSupportedException {
        List cloned = new ArrayList();
        for (int i = 0; list != null && i < list.size(); i++) {
            cloned.add(((HFElement) list.get(i)).clone());
        }
        return cloned;
    }
}
