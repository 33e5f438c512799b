/*
 * Satisfies RecordManager with empty record methods that drop every call and throw nothing, while
 * isOK reports true, so callers treat it as a working recorder.
 */
package com.fr.log;

/**
 * 什么都不记的记录器, 不开启日志记录时使用.
 */
public class NoRecordManager implements RecordManager {

    public boolean isOK() {
        return true;
    }

    public void recordErrorInfo(String tname, short type, String msg, String trace, String sinfo) {
    }

    public void recordExecuteInfo(String tname, DeclareRecordType type, String param, long exetime) {
    }

    public void recordAccessNoExecuteInfo(String tname, DeclareRecordType type, String param) {
    }

    public void recordExportInfo(String tname, String param, DeclareRecordType type, long time) {
    }

    public void recordPrintInfo(String tname, String param, DeclareRecordType printType) {
    }
}
