/*
 * Holds the page setup of a report (paper, header and footer heights, page order, centering,
 * background, shrink mode and frozen write cell) and reads and writes it as XML. readXML runs once
 * for the element's attributes and once for each child. The attributes set the heights, order,
 * centering and shrink mode, and the children set the paper, background and frozen cell. writeXML
 * opens and closes its own ReportSettings element. clone gives the copy its own paper setting but
 * shares the other objects.
 */
package com.fr.report;

import com.fr.base.ColumnRow;
import com.fr.base.XMLable;
import com.fr.base.background.Background;
import com.fr.base.unit.FU;
import com.fr.base.unit.UNIT;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

/**
 * Page settings of a report: paper, header and footer heights, page order, centering on the
 * page, the report background, the shrink-to-fit mode and the frozen column/row of the write
 * view.
 */
public class ReportSettings implements XMLable {
    public static final String XML_TAG = "ReportSettings";

    /**
     * Shared defaults for reports that carry no settings of their own.
     */
    public static final ReportSettings DEFAULTSETTINGS = new ReportSettings();

    private PaperSetting paperSetting = new PaperSetting();
    /**
     * Heights are UNIT values. They are stored in XML as FU longs through toFU and read back
     * through FU.getInstance.
     */
    private UNIT headerHeight = FU.ZERO;
    private UNIT footerHeight = FU.ZERO;
    /**
     * 0 pages go down first, then across; 1 pages go across first (left to right).
     */
    private int pageOrder = 0;
    private boolean horizontalCenterOnPage = false;
    private boolean verticalCenterOnPage = false;
    private Background background = null;
    /**
     * AUTO_SHRINK_TO_FIT_HEIGHT is the default both for a new object and when the attribute is
     * missing in XML.
     */
    private int shrinkToFitMode = ReportConstants.AUTO_SHRINK_TO_FIT_HEIGHT;
    private ColumnRow writeFrozenColumnRow = null;

    public ReportSettings() {
    }

    public PaperSetting getPaperSetting() {
        return paperSetting;
    }

    public void setPaperSetting(PaperSetting paperSetting) {
        this.paperSetting = paperSetting;
    }

    public UNIT getHeaderHeight() {
        return headerHeight;
    }

    public void setHeaderHeight(UNIT headerHeight) {
        this.headerHeight = headerHeight;
    }

    public UNIT getFooterHeight() {
        return footerHeight;
    }

    public void setFooterHeight(UNIT footerHeight) {
        this.footerHeight = footerHeight;
    }

    public int getPageOrder() {
        return pageOrder;
    }

    public void setPageOrder(int pageOrder) {
        this.pageOrder = pageOrder;
    }

    public boolean isHorizontalCenterOnPage() {
        return horizontalCenterOnPage;
    }

    public void setHorizontalCenterOnPage(boolean horizontalCenterOnPage) {
        this.horizontalCenterOnPage = horizontalCenterOnPage;
    }

    public boolean isVerticalCenterOnPage() {
        return verticalCenterOnPage;
    }

    public void setVerticalCenterOnPage(boolean verticalCenterOnPage) {
        this.verticalCenterOnPage = verticalCenterOnPage;
    }

    public Background getBackground() {
        return background;
    }

    public void setBackground(Background background) {
        this.background = background;
    }

    /**
     * One of ReportConstants.AUTO_SHRINK_TO_FIT_*.
     */
    public int getShrinkToFitMode() {
        return shrinkToFitMode;
    }

    public void setShrinkToFitMode(int shrinkToFitMode) {
        this.shrinkToFitMode = shrinkToFitMode;
    }

    /**
     * The cell at which the write (fill-in) view freezes rows and columns, or null.
     */
    public ColumnRow getWriteFrozenColumnRow() {
        return writeFrozenColumnRow;
    }

    public void setWriteFrozenColumnRow(ColumnRow writeFrozenColumnRow) {
        this.writeFrozenColumnRow = writeFrozenColumnRow;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // A missing height attribute keeps the current value, because that value is the
            // default passed to the reader. The other attributes fall back to fixed defaults
            // instead.
            this.headerHeight = FU.getInstance(reader.getAttrAsLong("headerHeight", headerHeight.toFU()));
            this.footerHeight = FU.getInstance(reader.getAttrAsLong("footerHeight", footerHeight.toFU()));
            this.pageOrder = reader.getAttrAsInt("pageOrder", 0);
            this.horizontalCenterOnPage = reader.getAttrAsBoolean("horizontalCenterOnPage", false);
            this.verticalCenterOnPage = reader.getAttrAsBoolean("verticalCenterOnPage", false);
            this.shrinkToFitMode = reader.getAttrAsInt("shrinkToFitMode", ReportConstants.AUTO_SHRINK_TO_FIT_HEIGHT);
        } else if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (PaperSetting.XML_TAG.equals(tagName)) {
                // A fresh PaperSetting is read and then replaces the old one, so no values from
                // the previous paper setting carry over.
                PaperSetting ps = new PaperSetting();
                reader.readXMLObject(ps);
                this.paperSetting = ps;
            } else if ("Background".equals(tagName)) {
                this.background = BaseXMLUtils.readBackground(reader);
            } else if ("FrozenColumnRow".equals(tagName) || "ColumnRow".equals(tagName)) {
                this.writeFrozenColumnRow = ColumnRow.valueOf(reader.getAttrAsInt("column", 0), reader.getAttrAsInt("row", 0));
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // All attributes are written before any child element, because they belong to the
        // ReportSettings start tag.
        writer.startTAG(XML_TAG).attr("headerHeight", headerHeight.toFU()).attr("footerHeight", footerHeight.toFU())
                .attr("pageOrder", pageOrder).attr("horizontalCenterOnPage", horizontalCenterOnPage)
                .attr("verticalCenterOnPage", verticalCenterOnPage).attr("shrinkToFitMode", shrinkToFitMode);
        // When paperSetting is null, no paper child is written, and reading the element back keeps
        // the default PaperSetting from the field initializer.
        if (paperSetting != null) {
            paperSetting.writeXML(writer);
        }
        BaseXMLUtils.writeBackground(writer, background);
        // The frozen cell is written only when it is set, so reading it back leaves the field null
        // otherwise.
        if (writeFrozenColumnRow != null) {
            writer.startTAG("FrozenColumnRow").attr("column", writeFrozenColumnRow.getColumn())
                    .attr("row", writeFrozenColumnRow.getRow()).end();
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        // After super.clone, every field of the copy refers to the same object as the original.
        ReportSettings cloned = (ReportSettings) super.clone();
        // Only the paper setting is cloned, so ReportPage.clone gives each cloned page its own
        // paper. The background, frozen cell and height units stay shared with the original.
        if (paperSetting != null) {
            cloned.paperSetting = (PaperSetting) paperSetting.clone();
        }
        return cloned;
    }
}
