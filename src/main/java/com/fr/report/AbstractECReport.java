/*
 * Makes an element case serve as a whole report. It names itself as its only block, and its book
 * also acts as its table data source. Page settings, headers and footers are held in one
 * ReportAttrSet. Setters create that set when it is missing, and getters return null then. XML
 * reading and writing extend the element case's own, with the set written ahead of the cells.
 * clone and cloneWithoutCellCase give the copy a set of its own, while copyWithReadOnlyAttr shares
 * it.
 */
package com.fr.report;

import com.fr.base.unit.UnitRectangle;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.data.TableDataSource;

import java.util.Collections;
import java.util.Iterator;

/**
 * A report that is one element case: it is its own single block, and keeps its book, page
 * settings and headers and footers beside the cells.
 */
public abstract class AbstractECReport extends AbstractElementCase implements ECReport {
    /**
     * Starts non-null; after copyWithReadOnlyAttr two reports hold this same object, so an edit
     * through either shows in both.
     */
    protected ReportAttrSet reportAttrSet = new ReportAttrSet();
    protected FineBook book;
    private UnitRectangle bounds = null;

    public FineBook getBook() {
        return book;
    }

    protected void setBook(FineBook book) {
        this.book = book;
    }

    /**
     * The book is handed out as the table data source, so data lookups follow whichever book
     * setBook last gave; this is null before that.
     */
    public TableDataSource getTableDataSource() {
        return book;
    }

    public int getBlockCount() {
        return 1;
    }

    public Block getBlock(int index) {
        // Any index other than 0 gives null, not an exception.
        return index == 0 ? this : null;
    }

    /**
     * The blocks of the report: only itself.
     */
    public Iterator iterator() {
        return Collections.singletonList(this).iterator();
    }

    /**
     * The place of the report as its own block: the bounds set on it, else the top left corner
     * with the size of its columns and rows.
     */
    public UnitRectangle getBounds() {
        if (bounds != null) {
            return bounds;
        }
        // Without set bounds, the rectangle is rebuilt on each call from the current column widths
        // and row heights, measured from index zero up to the column and row counts.
        return new UnitRectangle(com.fr.base.unit.UNIT.ZERO, com.fr.base.unit.UNIT.ZERO,
                com.fr.report.core.ReportHelper.getColumnWidthList(this).getRangeValueFromZero(getColumnCount()),
                com.fr.report.core.ReportHelper.getRowHeightList(this).getRangeValueFromZero(getRowCount()));
    }

    public void setBounds(UnitRectangle bounds) {
        this.bounds = bounds;
    }

    public ReportAttrSet getReportAttrSet() {
        return reportAttrSet;
    }

    public ReportSettings getReportSettings() {
        return reportAttrSet == null ? null : reportAttrSet.getReportSettings();
    }

    public void setReportSettings(ReportSettings reportSettings) {
        // Creating the set here lets a setter work even when the set is missing, where the getters
        // would only return null.
        if (reportAttrSet == null) {
            reportAttrSet = new ReportAttrSet();
        }
        reportAttrSet.setReportSettings(reportSettings);
    }

    public ReportHF getHeader(int reportPageType) {
        return reportAttrSet == null ? null : reportAttrSet.getHeader(reportPageType);
    }

    public void setHeader(int reportPageType, ReportHF header) {
        if (reportAttrSet == null) {
            reportAttrSet = new ReportAttrSet();
        }
        reportAttrSet.setHeader(reportPageType, header);
    }

    public ReportHF getFooter(int reportPageType) {
        return reportAttrSet == null ? null : reportAttrSet.getFooter(reportPageType);
    }

    public void setFooter(int reportPageType, ReportHF footer) {
        if (reportAttrSet == null) {
            reportAttrSet = new ReportAttrSet();
        }
        reportAttrSet.setFooter(reportPageType, footer);
    }

    /**
     * Lets the target share this report's page settings, headers and footers; the target only
     * reads them.
     */
    public void copyWithReadOnlyAttr(AbstractECReport target) {
        if (target != null) {
            // The same object is assigned, not a copy.
            target.reportAttrSet = this.reportAttrSet;
        }
    }

    public void readXML(XMLableReader reader) {
        super.readXML(reader);
        // The super call handles each XML event first; the report-level children below are then
        // checked on top of it.
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (ReportAttrSet.XML_TAG.equals(tagName)) {
                if (reportAttrSet == null) {
                    reportAttrSet = new ReportAttrSet();
                }
                reader.readXMLObject(reportAttrSet);
            } else if ("Header".equals(tagName) || "Footer".equals(tagName)) {
                ReportHF rhf = new ReportHF();
                // A missing reportPageType attribute files the header or footer under type 0.
                int type = reader.getAttrAsInt("reportPageType", 0);
                if ("Header".equals(tagName)) {
                    // The empty ReportHF is registered before it reads its content, so it is
                    // filled in place.
                    setHeader(type, rhf);
                } else {
                    setFooter(type, rhf);
                }
                rhf.readXML(reader);
            } else if (ReportSettings.XML_TAG.equals(tagName)) {
                // Existing settings are read into; a new object is made only when there are none.
                ReportSettings rs = getReportSettings();
                if (rs == null) {
                    rs = new ReportSettings();
                    setReportSettings(rs);
                }
                reader.readXMLObject(rs);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        if (reportAttrSet != null) {
            // Report-level attributes are written before the cells within the same element.
            reportAttrSet.writeXML(writer);
        }
        super.writeXML(writer);
    }

    /**
     * Clones all but the cells into the report, with this report's page settings, headers and
     * footers.
     */
    public void cloneWithoutCellCase(AbstractECReport newReport) throws CloneNotSupportedException {
        super.cloneWithoutCellCase(newReport);
        if (newReport != null && reportAttrSet != null) {
            // Unlike copyWithReadOnlyAttr, this gives the new report a copy of the set of its own.
            newReport.reportAttrSet = (ReportAttrSet) reportAttrSet.clone();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        AbstractECReport cloned = (AbstractECReport) super.clone();
        if (reportAttrSet != null) {
            // super.clone copies the field by reference, so without this the clone and the
            // original would share one set.
            cloned.reportAttrSet = (ReportAttrSet) reportAttrSet.clone();
        }
        return cloned;
    }
}
