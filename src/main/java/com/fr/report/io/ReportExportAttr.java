/*
 * Holds a workbook's optional Excel and HTML export settings and moves them to and from XML.
 * readXML runs once per child node. For a recognised tag it builds a new settings object, lets the
 * reader fill it, and replaces any earlier one; it ignores other tags. writeXML writes the
 * ReportExportAttr tag with one child for each part that is set, so a null part leaves no element.
 * clone replaces each non-null part with that part's own clone.
 */
package com.fr.report.io;

import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

/**
 * Export settings of a workbook, one part per format that has any.
 */
public class ReportExportAttr implements XMLable {
    public static final String XML_TAG = "ReportExportAttr";

    private ExcelExportAttr excelExportAttr = null;
    private HtmlExportAttr htmlExportAttr = null;

    public ExcelExportAttr getExcelExportAttr() {
        return excelExportAttr;
    }

    public void setExcelExportAttr(ExcelExportAttr excelExportAttr) {
        this.excelExportAttr = excelExportAttr;
    }

    public HtmlExportAttr getHtmlExportAttr() {
        return htmlExportAttr;
    }

    public void setHtmlExportAttr(HtmlExportAttr htmlExportAttr) {
        this.htmlExportAttr = htmlExportAttr;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tagName = reader.getTagName();
            if (ExcelExportAttr.XML_TAG.equals(tagName)) {
                ExcelExportAttr attr = new ExcelExportAttr();
                reader.readXMLObject(attr);
                this.excelExportAttr = attr;
            } else if (HtmlExportAttr.XML_TAG.equals(tagName)) {
                HtmlExportAttr attr = new HtmlExportAttr();
                reader.readXMLObject(attr);
                this.htmlExportAttr = attr;
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        if (excelExportAttr != null) {
            excelExportAttr.writeXML(writer);
        }
        if (htmlExportAttr != null) {
            htmlExportAttr.writeXML(writer);
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        // super.clone copies both field references as they are, so the two checks below are what
        // give the copy its own settings objects instead of this object's.
        ReportExportAttr cloned = (ReportExportAttr) super.clone();
        if (excelExportAttr != null) {
            cloned.excelExportAttr = (ExcelExportAttr) excelExportAttr.clone();
        }
        if (htmlExportAttr != null) {
            cloned.htmlExportAttr = (HtmlExportAttr) htmlExportAttr.clone();
        }
        return cloned;
    }
}
