/*
 * Handles every op starting with "write_" for report filling. After a license check and a session
 * lookup it applies any posted cell change, then dispatches on the op name to cell calculation,
 * content reading, row insertion or deletion, input verification, option output, saving, database
 * submission or Excel import. The protected overrides supply the write-specific cell writer,
 * frozen row and column, editor div, and how edited cells are stored and presented. Results go
 * back as plain words such as "success" or "failure", or as JSON. Static state is the license flag
 * read once at class load and Class objects cached on first use.
 */
package com.fr.web.core.service;

import com.fr.base.ColumnRow;
import com.fr.base.Constants;
import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.base.StringUtils;
import com.fr.base.core.LicenseReader;
import com.fr.base.core.html.Tag;
import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONObject;
import com.fr.base.core.util.license.LicenseManager;
import com.fr.log.DeclareRecordType;
import com.fr.report.CellElement;
import com.fr.report.DefaultWriteCellElement;
import com.fr.report.ECReport;
import com.fr.report.FineBook;
import com.fr.report.Report;
import com.fr.report.ResultReport;
import com.fr.report.TemplateWorkBook;
import com.fr.report.WriteCellElement;
import com.fr.report.WriteReport;
import com.fr.report.WriteWorkBook;
import com.fr.report.core.expand.SheetCellRef;
import com.fr.report.core.FormException;
import com.fr.report.core.RegistEditionException;
import com.fr.report.core.ReportUtils;
import com.fr.report.core.SimpleCellValueNameSpace;
import com.fr.report.io.ExcelImporter;
import com.fr.report.io.WriteExcelImportException;
import com.fr.report.script.Calculator;
import com.fr.report.write.ValueVerifier;
import com.fr.web.Repository;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.WebUtils;
import com.fr.web.core.chwriter.CellHtmlWriter;
import com.fr.web.core.chwriter.WriteCellWriter;
import com.fr.web.core.excel.WebExcelUtils;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 填报输出.
 * 
 */
public class WriteService extends CalculatableService {

    private static boolean supportWrite = true;

    static {
        // Evaluated once at class load; each process call throws while this is false.
        supportWrite = LicenseManager.isNotExpired(LicenseReader.read()) && LicenseManager.ONLINE_WRITE.isSupported();
    }

    private static WriteService WRITE_SERVICE = new WriteService();

    private WriteService() {
    }

    public static WriteService getInstance() {
        return WRITE_SERVICE;
    }

    public boolean accept(String op) {
        // op must not be null, since startsWith is called on it.
        return op.startsWith("write_");
    }

    public void process(HttpServletRequest req, HttpServletResponse resp, String op, String sessionID)
            throws Exception {
        // 非法的
        if (!supportWrite) {
            // The license is checked before the session lookup, so an unlicensed request fails
            // even with a valid session.
            throw new RegistEditionException(LicenseManager.ONLINE_WRITE);
        }
        // Assumes the session belongs to a report; a session of another kind would fail this cast
        // with a ClassCastException.
        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        if (sessionIDInfor == null) {
            ErrorHandlerHelper.getErrorHandler().error(req, resp,
                    "Reportlet SessionID: \"" + sessionID + "\" time out.");
            return;
        }
        // 获取提交的数据
        String reportXMLString = WebUtils.getHTTPRequestParameter(req, "reportXML");

        CellElement cellElement = null;
        // The posted cell change is applied before dispatch so every op sees it, but only
        // write_cal_cell receives the returned element; it stays null when reportXML is empty.
        if (StringUtils.isNotEmpty(reportXMLString)) {
            cellElement = modifyCellElementValue(sessionIDInfor, req, reportXMLString);
        }

        // 处理各op的请求
        if ("write_cal_cell".equals(op)) { // 提交单个单元格. 与Form不同, 这里没有提交多个单元格的操作
            calculateCell(sessionIDInfor, cellElement, req, resp);
        } else if ("write_content".equals(op)) { // 计算, 先计算打开的表单, 再计算其它的
            readContent(sessionIDInfor, req, resp);
        } else if ("write_appendrcdata".equals(op)) { // 简单表扩行
            InsertUpdateService.simpleInsertRecord(sessionIDInfor, req, resp);
        } else if ("write_appenddata".equals(op)) { // 复杂表扩行
            InsertUpdateService.insertRecord(sessionIDInfor, req, resp);
        } else if ("write_deletercdata".equals(op)) { // 简单表删除记录
            InsertUpdateService.simpleDeleteRecord(sessionIDInfor, req, resp);
        } else if ("write_deletedata".equals(op)) { // 复杂表删除记录
            InsertUpdateService.smartDeleteOrUndeleteRecord(sessionIDInfor, req, resp, true);
        } else if ("write_undeletedata".equals(op)) { // 复杂表撤消删除记录
            InsertUpdateService.smartDeleteOrUndeleteRecord(sessionIDInfor, req, resp, false);
        } else if ("write_calculate".equals(op)) { // 批量提交
            calculate(req, resp, sessionIDInfor);
        } else if ("write_verify".equalsIgnoreCase(op)) { // 控制单元格输入的验证
            checkValueVerify(sessionIDInfor, req, resp);
        } else if ("write_present".equalsIgnoreCase(op)) { // 代码重复，option选项输出
            present(sessionIDInfor, req, resp);
        } else if ("write_saveContent".equalsIgnoreCase(op)) { // 填报保存内容
            saveContent(sessionIDInfor, req, resp);
        } else if ("write_writeContent".equalsIgnoreCase(op)) { // 填报提交数据库
            submitReport(sessionIDInfor, req, resp);
        } else if ("write_undoContent".equalsIgnoreCase(op)) { // 撤消填报内容, 不做处理
        } else if ("write_importExcelData".equalsIgnoreCase(op)) { // 导入Excel文件
            importExcelData(sessionIDInfor, req, resp);
        }
    }

    /**
     * With reportIndex only that sheet is submitted, otherwise the whole book. Only a
     * FormException turns into "failure"; a non-numeric reportIndex or any other exception is
     * thrown to the caller and no word is written.
     */
    private static void submitReport(ReportSessionIDInfor sessionIDInfor, HttpServletRequest req,
            HttpServletResponse resp) throws IOException {
        boolean submitSuccess = true;
        try {
            String reportIndex = WebUtils.getHTTPRequestParameter(req, "reportIndex");
            if (reportIndex != null) {
                ReportUtils.submit((WriteWorkBook) sessionIDInfor.getWorkBook2Show(),
                        sessionIDInfor.getWorkBookDefine(),
                        WebUtils.dealWithReportParameters(sessionIDInfor.getWorkBookDefine(),
                                sessionIDInfor.getParameterMap4Execute()),
                        Integer.parseInt(reportIndex));
            } else {
                ReportUtils.submit((WriteWorkBook) sessionIDInfor.getWorkBook2Show(),
                        sessionIDInfor.getWorkBookDefine(),
                        WebUtils.dealWithReportParameters(sessionIDInfor.getWorkBookDefine(),
                                sessionIDInfor.getParameterMap4Execute()));
            }
        } catch (FormException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            submitSuccess = false;
        }
        PrintWriter pw = WebUtils.createPrintWriter(resp);
        pw.print(submitSuccess ? "success" : "failure");
        pw.flush();
        pw.close();
    }

    protected DeclareRecordType getDeclareRecordType() {
        return DeclareRecordType.WEB_WRITE_TYPE_WRITE;
    }

    protected CellHtmlWriter createCellWriter(Repository repo, int index, Report rpt) {
        return new WriteCellWriter(repo, index, (WriteReport) rpt);
    }

    protected void decorateBackgroundTag(Tag parent) {
    }

    /**
     * Only an ECReport carries report settings; any other report, or one with no settings, has no
     * frozen column and row in write mode.
     */
    protected ColumnRow getFrozenColumnRow(Report rpt) {
        if (!(rpt instanceof ECReport)) {
            return null;
        }

        return ((ECReport) rpt).getReportSettings() == null ? null : ((ECReport) rpt).getReportSettings()
                .getWriteFrozenColumnRow();
    }

    /**
     * Looks up the write cell at the same column and row, creating and adding an empty one if
     * absent, so each position has one write cell that later edits reuse.
     */
    protected CellElement saveCellElement(Report report, CellElement cellElement) {
        WriteReport wr = (WriteReport) report;
        WriteCellElement write = wr.getWriteCellElement(cellElement.getColumn(), cellElement.getRow());
        if (write == null) {
            write = new DefaultWriteCellElement(cellElement.getColumn(), cellElement.getRow());
            wr.addCellElement(write, false);
        }

        // INIT_NULL marks an original value never recorded; the first call copies the cell's value
        // at that moment, and later calls leave it unchanged.
        if (write.getOriValue() == Constants.INIT_NULL) {
            write.setOriValue(write.getValue());
        }
        return write;
    }

    /**
     * Loaded by name on first use in prepareCalPresent4Recal and reused afterwards.
     */
    static Class cachedTableDataSource;

    protected Calculator prepareCalPresent4Recal(ReportSessionIDInfor sessionIDInfor) {
        // A new calculator for each call, with the session's context book stored under the
        // TableDataSource class as key.
        Calculator c = Calculator.createCalculator();
        c.setAttribute(
                cachedTableDataSource == null ? (cachedTableDataSource = classForName("com.fr.data.TableDataSource"))
                        : cachedTableDataSource, sessionIDInfor.getContextBook());

        // 在importexcel的时候:单元格的值以java数据格式设进去了,用SimpleCellValueNameSpace读取.
        c.pushNameSpace(SimpleCellValueNameSpace.getInstance());
        return c;
    }

    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError, so the lazy caches
     * above need no try block.
     */
    static Class classForName(String class_name) {
        try {
            return Class.forName(class_name);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    static Class cachedReport;
    static Class cachedColumnRow;

    protected void doPresetn4Recal(JSONObject pro, Calculator c, FineBook contextBook, SheetCellRef nameCellRef,
            CellElement editCellElement, Object value) throws Exception {
        WriteCellElement cellEle = (WriteCellElement) editCellElement;
        // Cells without a present setting leave pro unchanged; otherwise the sheet at the cell's
        // index and the cell's ColumnRow are set so the present formula can refer to them.
        if (cellEle.getPresent() != null) {
            c.setAttribute(cachedReport == null ? (cachedReport = classForName("com.fr.report.Report")) : cachedReport,
                    contextBook.getReport(nameCellRef.getIndex()));
            c.setAttribute(
                    cachedColumnRow == null ? (cachedColumnRow = classForName("com.fr.base.ColumnRow")) : cachedColumnRow,
                    ColumnRow.valueOf(cellEle.getColumn(), cellEle.getRow()));
            // 根据配置，将单元格的value值转化为单元格的实际值，并作为pv的value值
            pro.put("pv", WebUtils.object2JSONable(cellEle.getPresent().present(value, c)));
        }
    }

    protected void miscellaneous(Tag report, Repository repo) {
        __write_editor__(report, repo);

        Tag tj = new Tag("div");
        report.sub(tj);
        // An absolutely positioned, hidden div with class x-editor is added after the editor
        // markup, stacked at z-index 4.
        tj.cls("x-editor").css("position", "absolute").css("display", "none").css("z-index", "4").css(
                        "padding-left", "0px");
    }

    private static void saveContent(ReportSessionIDInfor sessionIDInfor, HttpServletRequest req,
            HttpServletResponse resp) throws Exception {
        PrintWriter pw = WebUtils.createPrintWriter(resp);
        //暂时采用不保存数据库的形式，所以反馈回提交成功
        pw.print("success");
        pw.flush();
        pw.close();
    }

    private static void checkValueVerifyByReportIndex(ReportSessionIDInfor sessionIDInfor, int reportIndex,
            JSONArray returnArray) throws Exception {
        // The sheet is recalculated with the execution parameters first, so verifiers check
        // current values; a sheet that is not a WriteReport is skipped.
        ResultReport rr = sessionIDInfor.getWorkBook2Show().getResultReport(reportIndex);
        if (rr instanceof WriteReport) {
            rr.recalculate(null, sessionIDInfor.getParameterMap4Execute());
            ValueVerifier[] vs = ((WriteReport) rr).checkValueVerifiers();
            for (int j = 0; j < vs.length; j++) {
                ValueVerifier verify = vs[j];
                int result = verify.getType();
                // 0: 验证通过, 1: 数据校验不通过, 2: 公式解析出错
                if (result != 0) {
                    JSONObject retObj = new JSONObject();
                    returnArray.put(retObj);
                    // Any other nonzero type still adds an entry, but one with no message.
                    if (result == 1) {
                        retObj.put("message", verify.getMessage());
                    } else if (result == 2) {
                        retObj.put("message", Inter.getLocText("Verify-Formular_Parser_Error"));
                    }
                    if (verify.getColumnRows() != null) {
                        retObj.put("columnrows", verify.getColumnRows());
                    }
                }
            }
        }
    }

    private static void checkValueVerify(ReportSessionIDInfor sessionIDInfor, HttpServletRequest req,
            HttpServletResponse resp) throws Exception {
        String reportIndex = WebUtils.getHTTPRequestParameter(req, "reportIndex");
        JSONArray returnArray = new JSONArray();
        if (reportIndex != null) { // 提交单个cpt
            checkValueVerifyByReportIndex(sessionIDInfor, Integer.parseInt(reportIndex), returnArray);
        } else { // 提交多个cpt
            // Without reportIndex every sheet is checked, and the failures of all sheets are
            // gathered into the one array.
            int count = sessionIDInfor.getWorkBook2Show().getReportCount();
            for (int i = 0; i < count; i++) {
                checkValueVerifyByReportIndex(sessionIDInfor, i, returnArray);
            }
        }
        // When every check passes nothing is written, so an empty response means the input is
        // valid.
        if (returnArray != null && returnArray.length() > 0) {
            PrintWriter writer = WebUtils.createPrintWriter(resp);
            returnArray.write(writer);
            writer.flush();
            writer.close();
        }
    }

    /**
     * Errors while reading the upload send back the exception's message; an import error sends
     * "Error: " plus its message; any other exception sends "wrong". In all cases the writer is
     * closed.
     */
    private static void importExcelData(ReportSessionIDInfor sessionIDInfor, HttpServletRequest req,
            HttpServletResponse resp) throws Exception {
        TemplateWorkBook wwb;
        // The writer is created before the upload is read so that both the early return and the
        // import path can use it.
        PrintWriter writer = WebUtils.createPrintWriter(resp);
        try {
            wwb = WebExcelUtils.dealWithUploadExcel(req, resp);
        } catch (WebExcelUtils.ExcelUploadException ee) {
            writer.write(ee.getMessage());
            writer.flush();
            writer.close();
            return;
        }
        try {
            ExcelImporter.importExcel2Book((WriteWorkBook) sessionIDInfor.getWorkBook2Show(), sessionIDInfor
                    .getContextBook(), wwb, sessionIDInfor.getParameterMap4Execute());
            writer.write("success");
        } catch (WriteExcelImportException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            writer.write("Error: " + e.getMessage());
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            writer.write("wrong");
        } finally {
            writer.flush();
            writer.close();
        }
    }
}
