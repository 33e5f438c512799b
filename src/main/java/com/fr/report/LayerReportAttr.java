package com.fr.report;

import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

/**
 * Marks a work sheet as a layer report: its rows are computed while they are read from the
 * data, page by page when page query is on, with the given number of rows per page.
 */
public class LayerReportAttr implements XMLable {
    public static final String XML_TAG = "LayerReportAttr";

    private boolean pageQuery = false;
    /**
     * 30 rows per page is the default, and readXML falls back to the same 30.
     */
    private int countPerPage = 30;

    public LayerReportAttr() {
    }

    public boolean isPageQuery() {
        return pageQuery;
    }

    public void setPageQuery(boolean pageQuery) {
        this.pageQuery = pageQuery;
    }

    public int getCountPerPage() {
        return countPerPage;
    }

    public void setCountPerPage(int countPerPage) {
        this.countPerPage = countPerPage;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // Missing attributes fall back to the defaults, not to the values held before reading.
            this.pageQuery = reader.getAttrAsBoolean("isPageQuery", false);
            this.countPerPage = reader.getAttrAsInt("countPerPage", 30);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // The attribute names must match the ones readXML reads.
        writer.startTAG(XML_TAG).attr("isPageQuery", pageQuery).attr("countPerPage", countPerPage).end();
    }

    /**
     * Both fields are primitives, so the shallow copy is complete.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
