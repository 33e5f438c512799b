/*
 * Wraps report execution and export with logging and usage records. A public execute method picks
 * one of five ERAdapter instances. executeAndLogAndRecord then declares the start to FRLogManager,
 * times the adapter's execute call, records the cost through the matching recordExecuteInfo4
 * method, and declares the end in every case. exportAndLogRecord does the same for an AppExporter,
 * choosing what to export by exporter type. The record methods check a flag in the log
 * configuration and catch any Throwable from the record manager, logging warnings, so a failing
 * record does not break execution or export.
 */
package com.fr.report;

import com.fr.base.FRContext;
import com.fr.base.file.ConfigManager;
import com.fr.log.DeclareRecordType;
import com.fr.log.FRLogManager;
import com.fr.log.FRLogger;
import com.fr.report.io.AppExporter;
import com.fr.report.io.CPTExporter;
import com.fr.report.io.ExcelExporter;
import com.fr.web.core.ReportSessionIDInfor;

import java.io.OutputStream;
import java.util.Map;
import java.util.logging.Level;

/**
 * 记录日志以及记录运行时报表信息的API.
 */
public class LogUtils {

    // 不同执行方式共用的执行与记录接口.
    private interface ERAdapter{
        /**
         * Runs the template in this adapter's mode; the public wrapper casts the result to the
         * type that mode returns.
         */
        ResultWorkBook exe(TemplateWorkBook tpl, Map para);

        /**
         * Record type passed to FRLogManager.declareExecuteStart.
         */
        DeclareRecordType getRecordType();

        /**
         * Each adapter forwards to the recordExecuteInfo4 method for its mode, so the matching
         * configuration flag decides whether a record is made.
         */
        void recordExecuteInfo(String bookPath, String paraStr, long costTime);
    }

    /**
     * Page mode uses TemplateWorkBook.execute and record type EXECUTE_TYPE_PAGE. The four adapters
     * below follow the same pattern for the analysis (VIEW), edit, form and write modes.
     */
    private static ERAdapter PAGEADAPTER = new ERAdapter() {
        public ResultWorkBook exe(TemplateWorkBook tpl, Map para) {
            return tpl.execute(para);
        }

        public DeclareRecordType getRecordType() {
            return DeclareRecordType.EXECUTE_TYPE_PAGE;
        }

        public void recordExecuteInfo(String bookPath, String paraStr, long costTime) {
            LogUtils.recordExecuteInfo4page(bookPath, DeclareRecordType.EXECUTE_TYPE_PAGE, paraStr, costTime);
        }
    };

    private static ERAdapter ANALYADAPTER = new ERAdapter() {
        public ResultWorkBook exe(TemplateWorkBook tpl, Map para) {
            return tpl.execute4Analysis(para);
        }

        public DeclareRecordType getRecordType() {
            return DeclareRecordType.EXECUTE_TYPE_VIEW;
        }

        public void recordExecuteInfo(String bookPath, String paraStr, long costTime) {
            LogUtils.recordExecuteInfo4view(bookPath, DeclareRecordType.EXECUTE_TYPE_VIEW, paraStr, costTime);
        }
    };

    private static ERAdapter EDITADAPTER = new ERAdapter() {
        public ResultWorkBook exe(TemplateWorkBook tpl, Map para) {
            return tpl.execute4Edit(para);
        }

        public DeclareRecordType getRecordType() {
            return DeclareRecordType.EXECUTE_TYPE_EDIT;
        }

        public void recordExecuteInfo(String bookPath, String paraStr, long costTime) {
            LogUtils.recordExecuteInfo4edit(bookPath, DeclareRecordType.EXECUTE_TYPE_EDIT, paraStr, costTime);
        }
    };

    private static ERAdapter FORMADAPTER = new ERAdapter() {
        public ResultWorkBook exe(TemplateWorkBook tpl, Map para) {
            return tpl.execute4Form(para);
        }

        public DeclareRecordType getRecordType() {
            return DeclareRecordType.EXECUTE_TYPE_FORM;
        }

        public void recordExecuteInfo(String bookPath, String paraStr, long costTime) {
            LogUtils.recordExecuteInfo4form(bookPath, DeclareRecordType.EXECUTE_TYPE_FORM, paraStr, costTime);
        }
    };

    private static ERAdapter WRITEADAPTER = new ERAdapter() {
        public ResultWorkBook exe(TemplateWorkBook tpl, Map para) {
            return tpl.execute4Write(para);
        }

        public DeclareRecordType getRecordType() {
            return DeclareRecordType.EXECUTE_TYPE_WRITE;
        }

        public void recordExecuteInfo(String bookPath, String paraStr, long costTime) {
            LogUtils.recordExecuteInfo4write(bookPath, DeclareRecordType.EXECUTE_TYPE_WRITE, paraStr, costTime);
        }
    };

    /**
     * TemplateWorkBook的execute方法的Excute,Log,Record封装.
     *
     * @param adapter  执行方式
     * @param tpl      工作簿模板对象(WorkBook)
     * @param bookPath 批处理路径,用于Log以及记录.
     * @param para     参数
     * @return 返回执行后的结果
     */
    private static ResultWorkBook executeAndLogAndRecord(ERAdapter adapter, TemplateWorkBook tpl, String bookPath, Map para){
        // A null template returns null before any start is declared, so no start/end pair is
        // logged for it.
        if (tpl == null) {
            return null;
        }
        // Built once and used for both the start declaration and the record, so both carry the
        // same parameter text.
        String parameterString = FRLogger.createParamString(para);

        //Log
        FRLogManager.declareExecuteStart(bookPath, parameterString, adapter.getRecordType());

        // A record is made only when execution returns normally. An exception skips the record, is
        // wrapped by createLogPackedException and rethrown. The finally block still declares the
        // end that matches the start above.
        try {
            //Execute
            long cost = System.currentTimeMillis();
            ResultWorkBook doTpl = adapter.exe(tpl, para);
            // cost first holds the start time and becomes the elapsed milliseconds after the call;
            // for example, a start of 1000 and an end of 1250 give 250.
            cost = System.currentTimeMillis() - cost;

            //Record
            adapter.recordExecuteInfo(bookPath, parameterString, cost);
            return doTpl;
            
        } catch (Exception e){
            //Log
            throw FRLogManager.createLogPackedException(e);
        } finally {
            //Log
            FRLogManager.declareExecuteEnd();
        }
        
    }

    /**
     * 封装TemplateReport的execute(Map para)方法，多了记录运行时信息，
     * Log日志打印的功能。
     *
     * @param tpl      报表模板对象(TemplateReport)
     * @param bookPath 批处理路径,用于Log以及记录.
     * @param para     参数
     * @return 返回执行后的结果
     */
    public static PageWorkBook executeAndLogRecord(TemplateWorkBook tpl, String bookPath, Map para) {
        // The cast relies on execute returning a PageWorkBook; a null result from a null template
        // passes through the cast as null.
        return (PageWorkBook)executeAndLogAndRecord(PAGEADAPTER, tpl, bookPath, para);
    }

    /**
     * 封装TemplateReport的execute4Analysis(Map para)方法，多了记录运行时信息，
     * Log日志打印的功能。
     *
     * @param tpl      报表模板对象(TemplateReport)
     * @param bookPath 批处理路径,用于Log以及记录.
     * @param para     参数
     * @return 返回执行后的结果
     */
    public static AnalyWorkBook execute4AnalysisAndLogRecord(TemplateWorkBook tpl, String bookPath, Map para) {
        return (AnalyWorkBook)executeAndLogAndRecord(ANALYADAPTER, tpl, bookPath, para);
    }

    /**
     * 封装TemplateReport的execute4Edit(Map para)方法，多了记录运行时信息，
     * Log日志打印的功能。
     *
     * @param tpl      报表模板对象(TemplateReport)
     * @param bookPath 批处理路径,用于Log以及记录.
     * @param para     参数
     * @return 返回执行后的结果
     */
    public static AnalyWorkBook execute4EditAndLogRecord(TemplateWorkBook tpl, String bookPath, Map para) {
        return (AnalyWorkBook)executeAndLogAndRecord(EDITADAPTER, tpl, bookPath, para);
    }

    /**
     * 封装TemplateReport的execute4Form(Map para)方法，多了记录运行时信息，
     * Log日志打印的功能。
     *
     * @param tpl      报表模板对象(TemplateReport)
     * @param bookPath 批处理路径,用于Log以及记录.
     * @param para     参数
     * @return 返回执行后的结果
     */
    public static FormWorkBook execute4FormAndLogRecord(TemplateWorkBook tpl, String bookPath, Map para) {
        return (FormWorkBook)executeAndLogAndRecord(FORMADAPTER, tpl, bookPath, para);
    }

    /**
     * 封装TemplateReport的execute4Write(Map para)方法，多了记录运行时信息，
     * Log日志打印的功能。
     *
     * @param tpl      报表模板对象(TemplateReport)
     * @param bookPath 批处理路径,用于Log以及记录.
     * @param para     参数
     * @return 返回执行后的结果
     */
    public static WriteWorkBook execute4WriteAndLogRecord(TemplateWorkBook tpl, String bookPath, Map para) {
        return (WriteWorkBook)executeAndLogAndRecord(WRITEADAPTER, tpl, bookPath, para);
    }

    /**
     * 封装AppExporter的export方法，附加了Log日志和记录导出信息.
     * @param exp Excel, Pdf, Ppt等导出对象.
     * @param outStream 输出流
     * @param infor ReportSessionIDInfor
     * @param declareType 导出类型
     * @throws Exception 打包异常
     */
    public static void exportAndLogRecord(AppExporter exp, OutputStream outStream, ReportSessionIDInfor infor, DeclareRecordType declareType) throws Exception{
        // A missing exporter, session or stream returns silently, before the session is set or any
        // export start is declared.
        if (exp == null || infor == null || outStream == null) {
            return;
        }
        // The session is set on FRLogManager before the export start is declared.
        FRLogManager.setSession(infor);

        // Parameters come from the session's execution map and are reused for the start
        // declaration and the export record.
        String parameterString = FRLogger.createParamString(infor.getParameterMap4Execute4Consisent());

        //Log
        FRLogManager.declareExportStart(infor.getBookPath(), parameterString, declareType);
        try {
            //Excute
            long cost = System.currentTimeMillis();
            // Excel and CPT exporters write the session's workbook to show, with the Excel call
            // passing an extra true flag. Any other exporter writes the print-preview page set.
            if (exp instanceof ExcelExporter){
                ((ExcelExporter)exp).export(outStream, infor.getWorkBook2Show(), true);
            } else if (exp instanceof CPTExporter) {
                ((CPTExporter)exp).export(outStream, infor.getWorkBook2Show());
            } else{
                exp.export(outStream, infor.getPrintPreviewPageSet4Traversing());
            }
            // Elapsed milliseconds, computed the same way as in executeAndLogAndRecord; the value
            // is recorded only if the export finished without an exception.
            cost = System.currentTimeMillis() - cost;

            //Record
            recordExportInfo(infor.getBookPath(), parameterString, declareType, cost);
        } catch (Exception exception){
            //Log
            throw FRLogManager.createLogPackedException(exception);
        } finally{
            //Log
            FRLogManager.declareExportEnd();
        }
    }
    
    
    /**
     * Makes a record only when the page flag of the log configuration is set; the view, edit, form
     * and write variants below differ only in which flag they check.
     */
    public static void recordExecuteInfo4page(String tmpBookPath, DeclareRecordType declareType, String parameterString, long costTime){
        if (!ConfigManager.getInstance().getLogConfig().isRecordExe4page()) {
            return;
        }
        recordExecuteInfo(tmpBookPath, declareType, parameterString, costTime);
    }

    public static void recordExecuteInfo4view(String tmpBookPath, DeclareRecordType declareType, String parameterString, long costTime){
        if (!ConfigManager.getInstance().getLogConfig().isRecordExe4view()) {
            return;
        }
        recordExecuteInfo(tmpBookPath, declareType, parameterString, costTime);
    }
    public static void recordExecuteInfo4edit(String tmpBookPath, DeclareRecordType declareType, String parameterString, long costTime){
        if (!ConfigManager.getInstance().getLogConfig().isRecordExe4edit()) {
            return;
        }
        recordExecuteInfo(tmpBookPath, declareType, parameterString, costTime);
    }
    public static void recordExecuteInfo4form(String tmpBookPath, DeclareRecordType declareType, String parameterString, long costTime){
        if (!ConfigManager.getInstance().getLogConfig().isRecordExe4form()) {
            return;
        }
        recordExecuteInfo(tmpBookPath, declareType, parameterString, costTime);
    }
    public static void recordExecuteInfo4write(String tmpBookPath, DeclareRecordType declareType, String parameterString, long costTime){
        if (!ConfigManager.getInstance().getLogConfig().isRecordExe4write()) {
            return;
        }
        recordExecuteInfo(tmpBookPath, declareType, parameterString, costTime);
    }

    /**
     * 默认的记录执行信息.
     * @param tmpBookPath 模板路径
     * @param declareType 执行方法类型
     * @param parameterString 参数字符串
     * @param costTime 花费时间
     */
    private static void recordExecuteInfo(String tmpBookPath, DeclareRecordType declareType, String parameterString, long costTime){
        // Any Throwable from the record manager, including errors, is caught and logged as two
        // warnings, so recording does not pass a failure on to the execution that called it.
        try {
            FRContext.getLogger().getRecordManager().recordExecuteInfo(tmpBookPath, declareType, parameterString, costTime);
        } catch (Throwable exp){
            FRContext.getLogger().log(Level.WARNING, exp.getMessage(), exp);
            FRContext.getLogger().log(Level.WARNING, "RecordManager error. Record is close.");
        }
    }

    /**
     * 记录无需执行就能访问的页面req
     *
     * @param tmpBookPath 模板路径
     * @param declareType 执行方法类型
     * @param pageString 页面号
     */
    public static void recordAccessNoExecuteInfo(String tmpBookPath,
                                                 DeclareRecordType declareType, String pageString) {
        // Gated by the same page flag as recordExecuteInfo4page, not by a flag of its own.
        if (!ConfigManager.getInstance().getLogConfig().isRecordExe4page()) {
            return;
        }
        try {
            FRContext.getLogger().getRecordManager().recordAccessNoExecuteInfo(tmpBookPath, declareType, pageString);
        } catch (Throwable exp){
            FRContext.getLogger().log(Level.WARNING, exp.getMessage(), exp);
            FRContext.getLogger().log(Level.WARNING, "RecordManager error. Record is close.");
        }
    }

    /**
     * 默认的记录导出信息.
     * @param tmpBookPath 模板路径
     * @param parameterString 参数字符串
     * @param declareType 执行方法类型
     * @param costTime 花费时间
     */
    public static void recordExportInfo(String tmpBookPath, String parameterString, DeclareRecordType declareType, long costTime) {
        // Gated by the export flag. exportAndLogRecord calls this after a successful export; a
        // failure here is only logged, so it does not turn the export into an exception.
        if (!ConfigManager.getInstance().getLogConfig().isRecordExp()) {
            return;
        }
        try {
            FRContext.getLogger().getRecordManager().recordExportInfo(tmpBookPath, parameterString, declareType, costTime);
        } catch (Throwable exp) {
            FRContext.getLogger().log(Level.WARNING, exp.getMessage(), exp);
            FRContext.getLogger().log(Level.WARNING, "RecordManager error. Record is close.");
        }
    }

    /**
     * 默认的记录打印信息.
     * @param tmpBook 模板路径或者模板
     * @param para 参数
     * @param declareType 执行方法类型
     * @param infor ReportSessionIDInfor
     */
    public static void recordPrintInfo(String tmpBook, Map para, DeclareRecordType declareType, ReportSessionIDInfor infor) {
        // Gated by the print flag. The session is set inside the try, so a failure there is also
        // only logged.
        if (!ConfigManager.getInstance().getLogConfig().isRecordPrt()) {
            return;
        }
        try {
            FRLogManager.setSession(infor);
            FRContext.getLogger().getRecordManager().recordPrintInfo(tmpBook, FRLogger.createParamString(para), declareType);
        } catch (Throwable exp) {
            FRContext.getLogger().log(Level.WARNING, exp.getMessage(), exp);
            FRContext.getLogger().log(Level.WARNING, "RecordManager error. Record is close.");
        }
    }
    
}
