/*
 * Holds four Excel export settings and round-trips them through the ExcelExportAttr element:
 * hideRow and hideColumn are always written, the two passwords only when set.
 */
package com.fr.report.io;

import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

/**
 * How a workbook is exported to Excel: whether hidden rows and columns go along, the password
 * that opens the file and the password that protects its sheets.
 */
public class ExcelExportAttr implements XMLable {
    public static final String XML_TAG = "ExcelExportAttr";

    /**
     * Both flags default to false, the same default readXML uses when the attribute is absent.
     */
    private boolean exportHidedRow = false;
    private boolean exportHidedColumn = false;
    /**
     * Null means no password; writeXML then leaves the attribute out, and readXML yields null
     * again for a missing one, so null survives a write and read.
     */
    private String password = null;
    private String protectedWord = null;

    public boolean isExportHidedRow() {
        return exportHidedRow;
    }

    public void setExportHidedRow(boolean exportHidedRow) {
        this.exportHidedRow = exportHidedRow;
    }

    public boolean isExportHidedColumn() {
        return exportHidedColumn;
    }

    public void setExportHidedColumn(boolean exportHidedColumn) {
        this.exportHidedColumn = exportHidedColumn;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getProtectedWord() {
        return protectedWord;
    }

    public void setProtectedWord(String protectedWord) {
        this.protectedWord = protectedWord;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            this.exportHidedRow = reader.getAttrAsBoolean("hideRow", false);
            this.exportHidedColumn = reader.getAttrAsBoolean("hideColumn", false);
            this.password = reader.getAttrAsString("password", null);
            this.protectedWord = reader.getAttrAsString("protectedWord", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // The XML names hideRow and hideColumn differ from the field names, and readXML must use
        // the same ones.
        writer.startTAG(XML_TAG).attr("hideRow", exportHidedRow).attr("hideColumn", exportHidedColumn);
        if (password != null) {
            writer.attr("password", password);
        }
        if (protectedWord != null) {
            writer.attr("protectedWord", protectedWord);
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        // A shallow copy is enough, since the fields are booleans and immutable strings.
        return super.clone();
    }
}
