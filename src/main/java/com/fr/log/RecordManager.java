/*
 * Contract for recording errors, template runs, accesses without a run, exports and prints; every
 * record method may throw Exception, so callers must handle failures. NoRecordManager is a
 * do-nothing implementation of it.
 */
package com.fr.log;

/**
 * 日志记录器: 把错误, 执行, 导出与打印的信息记下来.
 */
public interface RecordManager {

    /**
     * 记录器是否可用.
     */
    public boolean isOK();

    public void recordErrorInfo(String tname, short type, String msg, String trace, String sinfo) throws Exception;

    public void recordExecuteInfo(String tname, DeclareRecordType type, String param, long exetime) throws Exception;

    public void recordAccessNoExecuteInfo(String tname, DeclareRecordType type, String param) throws Exception;

    public void recordExportInfo(String tname, String param, DeclareRecordType type, long time) throws Exception;

    public void recordPrintInfo(String tname, String param, DeclareRecordType printType) throws Exception;
}
