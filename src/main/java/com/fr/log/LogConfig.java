/*
 * Holds eight flags choosing which operations go to the log database: runs in page, view, write,
 * form and edit modes, plus exports, prints and errors. readXML loads them from attributes of the
 * LogConfig tag, and writeXML writes all eight back under the same attribute names, so one round
 * trip keeps every value. isRecordAny tells whether any kind is switched on at all.
 */
package com.fr.log;

import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

/**
 * 日志记录的设置: 哪些类别的操作要记入日志数据库. 默认都不记.
 */
public class LogConfig implements XMLable {
    public static final String XML_TAG = "LogConfig";

    /**
     * Every flag starts false, so an instance never given attributes records nothing.
     */
    private boolean recordExe4page = false;
    private boolean recordExe4view = false;
    private boolean recordExe4write = false;
    private boolean recordExe4form = false;
    private boolean recordExe4edit = false;
    private boolean recordExp = false;
    private boolean recordPrt = false;
    private boolean recordErr = false;

    public boolean isRecordExe4page() {
        return recordExe4page;
    }

    public void setRecordExe4page(boolean recordExe4page) {
        this.recordExe4page = recordExe4page;
    }

    public boolean isRecordExe4view() {
        return recordExe4view;
    }

    public void setRecordExe4view(boolean recordExe4view) {
        this.recordExe4view = recordExe4view;
    }

    public boolean isRecordExe4write() {
        return recordExe4write;
    }

    public void setRecordExe4write(boolean recordExe4write) {
        this.recordExe4write = recordExe4write;
    }

    public boolean isRecordExe4form() {
        return recordExe4form;
    }

    public void setRecordExe4form(boolean recordExe4form) {
        this.recordExe4form = recordExe4form;
    }

    public boolean isRecordExe4edit() {
        return recordExe4edit;
    }

    public void setRecordExe4edit(boolean recordExe4edit) {
        this.recordExe4edit = recordExe4edit;
    }

    public boolean isRecordExp() {
        return recordExp;
    }

    public void setRecordExp(boolean recordExp) {
        this.recordExp = recordExp;
    }

    public boolean isRecordPrt() {
        return recordPrt;
    }

    public void setRecordPrt(boolean recordPrt) {
        this.recordPrt = recordPrt;
    }

    public boolean isRecordErr() {
        return recordErr;
    }

    public void setRecordErr(boolean recordErr) {
        this.recordErr = recordErr;
    }

    /**
     * 是否有任何一类要记录.
     */
    public boolean isRecordAny() {
        // False when all eight are off, which lets callers skip logging as a whole; a new flag
        // must be added here too.
        return recordExe4page || recordExe4view || recordExe4write || recordExe4form || recordExe4edit
                || recordExp || recordPrt || recordErr;
    }

    /**
     * Reads only when the reader sits on attributes; each missing attribute falls back to the
     * field's current value, so that field keeps its setting rather than resetting to false.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            setRecordExe4page(reader.getAttrAsBoolean("exe4page", recordExe4page));
            setRecordExe4view(reader.getAttrAsBoolean("exe4view", recordExe4view));
            setRecordExe4write(reader.getAttrAsBoolean("exe4write", recordExe4write));
            setRecordExe4form(reader.getAttrAsBoolean("exe4form", recordExe4form));
            setRecordExe4edit(reader.getAttrAsBoolean("exe4edit", recordExe4edit));
            setRecordExp(reader.getAttrAsBoolean("exp", recordExp));
            setRecordPrt(reader.getAttrAsBoolean("prt", recordPrt));
            setRecordErr(reader.getAttrAsBoolean("err", recordErr));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Writes every flag, true or false, so reading this output back sets all eight exactly.
        writer.startTAG(XML_TAG)
                .attr("exe4page", recordExe4page)
                .attr("exe4view", recordExe4view)
                .attr("exe4write", recordExe4write)
                .attr("exe4form", recordExe4form)
                .attr("exe4edit", recordExe4edit)
                .attr("exp", recordExp)
                .attr("prt", recordPrt)
                .attr("err", recordErr)
                .end();
    }

    /**
     * Every instance field is a boolean, so a field-by-field copy shares no state with the
     * original.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
