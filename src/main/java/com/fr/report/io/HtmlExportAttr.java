package com.fr.report.io;

import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

/**
 * How a workbook is written as HTML. A "TD heavy" page writes every cell's style on its own
 * table cell instead of sharing style classes.
 */
public class HtmlExportAttr implements XMLable {
    public static final String XML_TAG = "HtmlExportAttr";

    private boolean tdHeavy = false;

    public boolean isTDHeavy() {
        return tdHeavy;
    }

    public void setTDHeavy(boolean tdHeavy) {
        this.tdHeavy = tdHeavy;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // A missing attribute keeps shared style classes.
            this.tdHeavy = reader.getAttrAsBoolean("tdHeavy", false);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // The flag is always written, so false also round-trips explicitly.
        writer.startTAG(XML_TAG).attr("tdHeavy", tdHeavy).end();
    }

    public Object clone() throws CloneNotSupportedException {
        // The only field is a boolean, so a shallow clone suffices.
        return super.clone();
    }
}
