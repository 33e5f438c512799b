package com.fr.schedule.output;

import com.fr.base.XMLable;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

/**
 * The kinds of file a run of a view task makes of the report: the result workbook (.cpr), Excel,
 * PDF and Word, kept as the bits of one number.
 */
public class OutputFileFormat implements XMLable {

    public static final String XML_TAG = "OutputFileFormat";

    /**
     * Each kind is its own bit, so kinds combine with |. For example, EXCEL | PDF = 6 makes the
     * Excel and PDF files.
     */
    public static final int CPT = 1;
    public static final int EXCEL = 2;
    public static final int PDF = 4;
    public static final int WORD = 8;

    /**
     * By default only the result workbook is made.
     */
    private int format = CPT;

    public OutputFileFormat() {
    }

    public int getFormat() {
        return format;
    }

    /**
     * Any int is kept as given; only the four bits above are read.
     */
    public void setFormat(int format) {
        this.format = format;
    }

    public boolean isConvertToCpt() {
        return (format & CPT) != 0;
    }

    public boolean isConvertToExcel() {
        return (format & EXCEL) != 0;
    }

    public boolean isConvertToPdf() {
        return (format & PDF) != 0;
    }

    public boolean isConvertToWord() {
        return (format & WORD) != 0;
    }

    public JSONObject createJSONConfig() throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("cpt", isConvertToCpt());
        jo.put("excel", isConvertToExcel());
        jo.put("pdf", isConvertToPdf());
        jo.put("word", isConvertToWord());
        return jo;
    }

    /**
     * The format of the kinds set true in the JSON; a kind left out is not made.
     */
    public static OutputFileFormat analyzeJSON(JSONObject jo) {
        OutputFileFormat outputFileFormat = new OutputFileFormat();
        // This starts from 0, not from the CPT default, so a JSON with no kind set true makes
        // nothing. For example, {"excel":true,"word":true} gives 10.
        int format = 0;
        if (jo.optBoolean("cpt", false)) {
            format |= CPT;
        }
        if (jo.optBoolean("excel", false)) {
            format |= EXCEL;
        }
        if (jo.optBoolean("pdf", false)) {
            format |= PDF;
        }
        if (jo.optBoolean("word", false)) {
            format |= WORD;
        }
        outputFileFormat.setFormat(format);
        return outputFileFormat;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // Only the attribute node is read, and a missing format falls back to CPT, the same as
            // the default.
            setFormat(reader.getAttrAsInt("format", CPT));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG).attr("format", format).end();
    }

    public boolean equals(Object obj) {
        // Equal when the same bits are set.
        return obj instanceof OutputFileFormat && ((OutputFileFormat) obj).format == format;
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
