/*
 * Serves a report server's Excel-submission workflow. It manages named tasks that pair a name with
 * a report template path, and it walks an uploaded spreadsheet through import, validation and
 * submission. Tasks are stored through the task DAO. An upload for a task parses the template,
 * fills a write workbook from the uploaded file and registers it in a static process table under a
 * generated process id. Later requests pass that id to verify, submit, or download the
 * error-marked workbook; each step runs only from one numeric process state and moves the process
 * to another, while a timer drops stale entries and deletes their temporary files.
 */
package com.fr.web.core.service;

import com.fr.base.ArrayUtils;
import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.base.StringUtils;
import com.fr.base.background.ColorBackground;
import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONObject;
import com.fr.base.file.CacheManager;
import com.fr.base.file.ClusterConfigManager;
import com.fr.base.file.ClusterService;
import com.fr.report.CellElement;
import com.fr.report.TemplateECReport;
import com.fr.report.TemplateWorkBook;
import com.fr.report.WriteReport;
import com.fr.report.WriteWorkBook;
import com.fr.report.core.ReportUtils;
import com.fr.report.io.ExcelExporter;
import com.fr.report.io.ExcelImporter;
import com.fr.report.io.TemplateImporter;
import com.fr.report.write.ValueVerifier;
import com.fr.schedule.entry.IdGenerator;
import com.fr.util.Utils;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.WebUtils;
import com.fr.web.core.excel.ExcelSubmitTask;
import com.fr.web.core.excel.ExcelSubmitTaskDAO;
import com.fr.web.core.excel.WebExcelUtils;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * ReportServer Excel提交服务类
 */
public class ExcelSubmitService extends NoSessionIDService {

    /**
     * Keyed by process id string, with SubmitProcess values; shared by every request and only read
     * or changed while holding the class lock, either through static synchronized methods or a
     * synchronized block on ExcelSubmitService.class.
     */
    private static final Map processTable = new HashMap(64);
    /**
     * Created lazily on the first id generation, under the class lock, then reused for every later
     * id.
     */
    private static Random sessionIDRandom = null;

    /**
     * Single shared instance; the private constructor keeps callers on getInstance.
     */
    private static final ExcelSubmitService instance = new ExcelSubmitService();

    public static ExcelSubmitService getInstance() {
        return instance;
    }

    private ExcelSubmitService() {
    }

    /**
     * 判断操作字符串是否是能被本服务器处理的
     *
     * @param op 操作字符串
     * @return true——可以，false——不行。
     */
    public boolean accept(String op) {
        // Any op with this prefix is claimed, including ones process has no branch for; those get
        // no response body at all.
        return op.startsWith("excel_submit");
    }

    /**
     * Excel提交服务支持的操作
     */
    private static final String OP_EXCEL_GETREPORTS = "excel_submit_getreports";
    private static final String OP_EXCEL_ADD = "excel_submit_add";
    private static final String OP_EXCEL_EDIT = "excel_submit_edit";
    private static final String OP_EXCEL_DEL = "excel_submit_del";
    private static final String OP_EXCEL_SHOW = "excel_submit_show";
    private static final String OP_EXCEL_UPLOAD = "excel_submit_upload";
    private static final String OP_EXCEL_VARIFY = "excel_submit_varify";
    private static final String OP_EXCEL_SUBMIT = "excel_submit_submit";
    private static final String OP_EXCEL_DOWNLOAD = "excel_submit_download";
    public static final String PROCESS_ID = "processid";

    /**
     * 处理excel提交的方式。
     *
     * @param request  请求
     * @param response 反馈
     * @param op       操作字符串
     * @throws Exception 处理过程中抛出的异常
     */
    public void process(HttpServletRequest request, HttpServletResponse response,
                        String op) throws Exception {
        // The bare prefix serves the page; every other op is an exact match against the constants
        // above, and an unmatched op falls through with nothing written.
        if ("excel_submit".equals(op)) {
            this.initHtml(request, response);
        } else if (OP_EXCEL_ADD.equals(op)) {
            this.addTask(request, response);
        } else if (OP_EXCEL_DEL.equals(op)) {
            this.delTask(request, response);
        } else if (OP_EXCEL_EDIT.equals(op)) {
            this.editTask(request, response);
        } else if (OP_EXCEL_SHOW.equals(op)) {
            this.showTask(request, response);
        } else if (OP_EXCEL_UPLOAD.equals(op)) {
            this.dealWithExcelUpload(request, response);
        } else if (OP_EXCEL_VARIFY.equals(op)) {
            this.dealWithExcelVarify(request, response);
        } else if (OP_EXCEL_SUBMIT.equals(op)) {
            this.dealWithExcelSubmit(request, response);
        } else if (OP_EXCEL_DOWNLOAD.equals(op)) {
            this.dealWithExcelDownload(request, response);
        } else if (OP_EXCEL_GETREPORTS.equals(op)) {
            // Writes the reportlet tree of the current environment as a JSON string, built with a
            // fresh id generator on each request.
            IdGenerator idg = new IdGenerator();
            PrintWriter writer = WebUtils.createPrintWriter(response);
            writer.print(WebUtils.getReportletsOfCurrentEnv("reportlets", idg).toString());
            writer.flush();
            writer.close();
        }
    }

    /**
     * Task persistence: tasks are created, renamed, deleted, listed and looked up by id through
     * it, and the submit step records the submit time on it.
     */
    private ExcelSubmitTaskDAO dao = ExcelSubmitTaskDAO.getInstance();

    private void initHtml(HttpServletRequest request,
                          HttpServletResponse response) throws Exception {
        // Renders the page template with no substitutions.
        WebUtils.dealWithTemplate("/com/fr/web/core/excel/es.html", response, Collections.EMPTY_MAP);
    }

    private void addTask(HttpServletRequest request,
                         HttpServletResponse response) throws Exception {
        String taskName = request.getParameter("task_name");
        String reportPath = request.getParameter("report_path");
        JSONObject jo = new JSONObject();
        PrintWriter writer = WebUtils.createPrintWriter(response);
        // Name is checked before path, so when both are blank only the name error is reported.
        if (StringUtils.isBlank(taskName)) {
            jo.put("error", "name is null!");
        } else if (StringUtils.isBlank(reportPath)) {
            jo.put("error", "path is null!");
        } else {
            try {
                ExcelSubmitTask est = new ExcelSubmitTask();
                est.setName(taskName);
                est.setReportPath(reportPath);
                est.setCreateTime(new Date());
                dao.save(est);
                // On success the reply is the saved task's own JSON, replacing the empty object.
                jo = est.createJSONObject();
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
                jo.put("error", e.getMessage());
            }
        }
        jo.write(writer);
        writer.flush();
        writer.close();
    }

    private void editTask(HttpServletRequest request,
                          HttpServletResponse response) throws Exception {
        // The id parameter must be numeric: a missing or non-numeric value throws
        // NumberFormatException out of the method before any response is written.
        long id = Long.parseLong(request.getParameter("id"));
        String taskName = request.getParameter("taskname");
        PrintWriter writer = WebUtils.createPrintWriter(response);
        JSONObject jo = new JSONObject();
        // Zero is accepted; only negative ids and blank names are refused.
        if (id < 0 || StringUtils.isBlank(taskName)) {
            jo.put("error", "param is illegal!");
        } else {
            try {
                boolean success = dao.updateName(id, taskName);
                jo.put("success", success);
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
                jo.put("error", e.getMessage());
            }
        }
        jo.write(writer);
        writer.flush();
        writer.close();
    }

    private void delTask(HttpServletRequest request,
                         HttpServletResponse response) throws Exception {
        String idstr = request.getParameter("ids");
        JSONObject jo = new JSONObject();
        PrintWriter writer = WebUtils.createPrintWriter(response);
        // The ids string is expected wrapped in one character on each side, such as "[3,5]"; after
        // trimming, anything of two characters or fewer, like "[]", counts as empty.
        if (idstr == null || idstr.trim().length() <= 2) {
            jo.put("error", "ids is null");
        } else {
            // Strips the first and last characters of the untrimmed string and splits on commas:
            // "[3,5]" gives "3,5" and then {"3","5"}. Entries with spaces fail Long.parseLong and
            // land in the catch below.
            String[] idStrs = idstr.substring(1, idstr.length() - 1).split(",");
            if (idStrs.length <= 0) {
                jo.put("error", "ids is null");
            } else {
                try {
                    boolean success = true;
                    long taskID;
                    // Deletes in order and stops at the first failed delete; ids deleted before it
                    // stay deleted, and the reply only reports failure.
                    for (int i = 0; i < idStrs.length; i++) {
                        taskID = Long.parseLong(idStrs[i]);
                        success = dao.deleteByID(taskID);
                        if (!success) {
                            break;
                        }
                    }
                    if (!success) {
                        jo.put("error", "Do delete task failed!");
                    } else {
                        jo.put("success", true);
                    }
                } catch (Exception e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                    jo.put("error", e.getMessage());
                }
            }
        }
        jo.write(writer);
        writer.flush();
        writer.close();
    }

    private void showTask(HttpServletRequest request,
                          HttpServletResponse response) throws Exception {
        // Null entries in the list are skipped, so the array may be shorter than the list.
        List list = dao.findAll();
        JSONArray ja = new JSONArray();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ExcelSubmitTask est = (ExcelSubmitTask) list.get(i);
            if (est != null) {
                ja.put(est.createJSONObject());
            }
        }
        PrintWriter writer = WebUtils.createPrintWriter(response);
        ja.write(writer);
        writer.flush();
        writer.close();
    }

    private void dealWithExcelUpload(HttpServletRequest request,
                                     HttpServletResponse response) throws Exception {
        // As in editTask, a missing or non-numeric id throws before anything is written.
        long id = Long.parseLong(request.getParameter("id"));
        PrintWriter writer = WebUtils.createPrintWriter(response);
        if (id < 0) {
            JSONObject jo = new JSONObject();
            jo.put("error", "Task id is wrong!");
            jo.write(writer);
            writer.flush();
            writer.close();
            return;
        }
        ExcelSubmitTask est = dao.findByID(id);
        if (est == null) {
            JSONObject jo = new JSONObject();
            jo.put("error", "No Task found!");
            jo.write(writer);
            writer.flush();
            writer.close();
            return;
        }
        // Reads the template bytes for the task's report path from the "reportlets" area of the
        // current environment; null here means the path resolves to nothing.
        InputStream inputStream = FRContext.getCurrentEnv().readBean(est.getReportPath(), "reportlets");

        if (inputStream == null) {
            JSONObject jo = new JSONObject();
            jo.put("error", "No Report found!");
            jo.write(writer);
            writer.flush();
            writer.close();
            return;
        }

        WriteWorkBook localWriteWorkBook = null;//用于填报显示模版报表的解析
        TemplateWorkBook tplwb = null;//用于获取模版报表中单元格的属性
        try {
            // Order matters: the template is parsed first and executed with no parameters to get
            // an empty write workbook. Only then is the uploaded spreadsheet read and imported
            // into that workbook, using the template's cell attributes and its default report
            // parameters.
            tplwb = new TemplateImporter().generateWorkBookByStream(inputStream);
            localWriteWorkBook = tplwb.execute4Write(Collections.EMPTY_MAP);
            TemplateWorkBook in = WebExcelUtils.dealWithUploadExcel(request, response);
            ExcelImporter.importExcel2Book(localWriteWorkBook, tplwb, in,
                    WebUtils.dealWithReportParameters(tplwb, Collections.EMPTY_MAP), false);
        } catch (Exception e) {
            // Any parse, execute or import failure returns just the exception message, and no
            // process is registered.
            JSONObject jo = new JSONObject();
            jo.put("error", e.getMessage());
            jo.write(writer);
            writer.flush();
            writer.close();
            return;
        }

        // Only a fully imported workbook reaches the process table; the returned id is what the
        // verify, submit and download ops expect in the processid parameter.
        String processId = generateSubmitProcess(id, localWriteWorkBook, tplwb);
        JSONObject jo = new JSONObject();
        jo.put(PROCESS_ID, processId);
        jo.write(writer);
        writer.flush();
        writer.close();
    }

    /**
     * Holding the class lock across both the uniqueness check and the put means two uploads cannot
     * register the same id.
     */
    private static synchronized String generateSubmitProcess(long taskID,
                                                             WriteWorkBook book,
                                                             TemplateWorkBook tplwb) {
        String id = generateSubmitProcessID();
        // Redraws until the id is unused; with the current millis plus 128 random bits per id,
        // this loop almost always runs zero times.
        while (processTable.containsKey(id)) {
            id = generateSubmitProcessID();
        }
        processTable.put(id, new SubmitProcess(taskID, book, tplwb));
        return id;
    }

    /**
     * Ids take the form current millis, an underscore, then two SecureRandom longs in unpadded
     * hex, so their length varies; in cluster mode the node's service name and another underscore
     * come first.
     */
    private static synchronized String generateSubmitProcessID() {
        if (sessionIDRandom == null) {
            sessionIDRandom = new SecureRandom();
        }

        String sessionID = new StringBuffer().append(System.currentTimeMillis())
                .append("_")
                .append(Long.toHexString(sessionIDRandom.nextLong()))
                .append(Long.toHexString(sessionIDRandom.nextLong())).toString();

        // 集群环境下用本节点的服务名作前缀
        if (ClusterConfigManager.getInstance().isUseCluster()) {
            ClusterService selfService = ClusterUtilService.getInstance().getSelfService();
            // If cluster mode is on but this node has no service or no service name, the id falls
            // back to the unprefixed form.
            if (selfService == null || selfService.getServiceName() == null) {
                return sessionID;
            } else {
                return new StringBuffer().append(selfService.getServiceName()).append("_").append(sessionID).toString();
            }
        }

        return sessionID;
    }

    private static synchronized SubmitProcess getSubmitProcess(String id)
            throws Exception {
        // A missing processid parameter yields null, which every caller reports as a timeout.
        if (id == null) {
            return null;
        }
        return (SubmitProcess) processTable.get(id);
    }

    /**
     * One hour, applied to processes that still own an error file; state-0 processes get twice
     * this.
     */
    private static final long FILE_TIMEOUT = 3600000L;
    /**
     * Five minutes, for processes that own no error file and are not in state 0.
     */
    private static final long SIMPLE_TIMEOUT = 300000L;

    static {
        try {
            // First sweep 15 minutes (900,000 ms) after class load, then every 20 minutes
            // (1,200,000 ms); a failure to schedule is only logged, and the table then gets no
            // cleanup.
            new Timer().schedule(new TimerTask() {
                public void run() {
                    removeTimeoutProcesss();
                }
            }, 900000L, 1200000L);
        } catch (Exception e) {
            FRContext.getLogger().error("ExcelSubmit timeout schedule init failed! "
                    + e.getMessage(), e);
        }
    }

    /**
     * Runs in two phases: entries are picked and removed under the class lock, then their files
     * are deleted outside it, so the table is not held during disk work.
     */
    private static void removeTimeoutProcesss() {
        List timeOutFileList = new ArrayList();
        synchronized (ExcelSubmitService.class) {
            Iterator it = processTable.entrySet().iterator();
            long curi = System.currentTimeMillis();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                SubmitProcess submp = (SubmitProcess) entry.getValue();
                // 状态0的进程超时时间为文件超时的两倍
                if (submp.getProcessState() == 0) {
                    if ((curi - submp.getDealTime()) > (FILE_TIMEOUT * 2)) {
                        if (submp.getFilePath() != null) {
                            timeOutFileList.add(submp);
                        }
                        it.remove();
                    }
                } else if (submp.getFilePath() != null) {
                    if ((curi - submp.getDealTime()) > FILE_TIMEOUT) {
                        timeOutFileList.add(submp);
                        it.remove();
                    }
                } else if ((curi - submp.getDealTime()) > SIMPLE_TIMEOUT) {
                    // Processes neither in state 0 nor owning a file expire once idle past 300,000
                    // ms.
                    it.remove();
                }
            }
        }

        int len = timeOutFileList.size();
        for (int i = 0; i < len; i++) {
            SubmitProcess proc = (SubmitProcess) timeOutFileList.get(i);
            // Locking the process waits out any export in verify or streaming in download that
            // holds the same lock, so a file is not deleted mid-write or mid-read; clearing the
            // path afterwards makes a later download report no file.
            synchronized (proc) {
                try {
                    if (proc.getFilePath() != null) {
                        Utils.deleteFile(new File(proc.getFilePath()));
                        proc.setFilePath(null);
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Only submit calls this, removing the entry right after its attempt; a null id is ignored.
     */
    private static synchronized void removeSubmitProcess(String id) throws Exception {
        if (id == null) {
            return;
        }
        processTable.remove(id);
    }

    private void dealWithExcelVarify(HttpServletRequest request,
                                     HttpServletResponse response) throws Exception {
        String id = request.getParameter(PROCESS_ID);
        SubmitProcess proc = getSubmitProcess(id);
        PrintWriter writer = WebUtils.createPrintWriter(response);
        // The "Timeout" reply covers both an expired process and an unknown or missing id.
        if (proc == null) {
            JSONObject jo = new JSONObject();
            jo.put("error", "Timeout");
            jo.write(writer);
        } else if (proc.getProcessState() != 1) {
            // Verification runs only from state 1; a process that is busy (0), already verified (2
            // or 3) or submitted (4) is refused with its state text.
            JSONObject jo = new JSONObject();
            jo.put("error", new StringBuffer().append("Process state is ")
                    .append(proc.getProcessStateString()).append(", can not do varify!")
                    .toString());
            jo.write(writer);
        } else {
            WriteWorkBook book = proc.getBook();
            if (book != null && proc.getTemplate() != null) {
                JSONObject jo = new JSONObject();
                boolean appendConment = false;
                // One slot per report of the write workbook; each slot maps a ColumnRow to the
                // comment text the exporter attaches to that cell.
                Map[] postilMap = new Map[book.getReportCount()];
                boolean allValid = true;
                // State 0 marks the process busy, so verify, submit or download calls for the same
                // id are refused while the checks run.
                proc.setProcessState(0);
                boolean customStyle = false;
                int i = 0;
                // Scans every template report; a single one with write attributes is enough to run
                // the checks.
                for (int n = proc.getTemplate().getReportCount(); i < n; i++) {
                    if (((TemplateECReport) proc.getTemplate().getTemplateReport(i)).getReportWriteAttr() != null) {
                        customStyle = true;
                    }
                }
                // With no write attributes on any report the reply is just "noattr", and none of
                // the checks below run.
                if (!customStyle) {
                    jo.put("noattr", true);
                    jo.write(writer);
                } else {
                    try {
                        int count = book.getReportCount();

                        for (int k = 0; k < count; ++k) {
                            WriteReport report = book.getWriteReport(k);
                            // Each verifier carries a type: 0 passes, 1 is a failed check whose
                            // message and cells are reported, and 2 is a formula that could not be
                            // parsed. Any non-zero type marks both this report and the whole
                            // workbook invalid.
                            ValueVerifier[] varifies = report.checkValueVerifiers();
                            boolean valid = true;
                            JSONArray ja = new JSONArray();
                            ValueVerifier varify;
                            for (int m = 0; m < varifies.length; ++m) {
                                varify = varifies[m];
                                int type = varify.getType();
                                if (type != 0) {
                                    valid = false;
                                    allValid = false;
                                    if (type == 1) {
                                        if (varify.getFormula() != null) {
                                            // The verifier's own sheet map is merged with its
                                            // listed column rows, which are filed under the
                                            // current report index k; when the verifier supplies a
                                            // map, that map is changed in place.
                                            Map pm = varify.getSheetColumnRowMap();
                                            String[] arr = varify.getColumnRows();
                                            if (!ArrayUtils.isEmpty(arr)) {
                                                if (pm == null) {
                                                    pm = new HashMap(2);
                                                }
                                                Set set = (Set) pm.get(new Integer(k));
                                                if (set == null) {
                                                    set = new HashSet();
                                                    pm.put(new Integer(k), set);
                                                }

                                                for (int j = 0; j < arr.length; ++j) {
                                                    set.add(ColumnRow.valueOf(arr[j]));
                                                }
                                            }

                                            if (pm != null && pm.size() > 0) {
                                                Iterator it = pm.entrySet().iterator();

                                                while (it.hasNext()) {
                                                    Map.Entry e = (Map.Entry) it.next();
                                                    int idx = ((Integer) e.getKey()).intValue();
                                                    // Postil maps are created lazily per sheet index, so
                                                    // slots for sheets without located failures stay
                                                    // null.
                                                    Map smap = postilMap[idx];
                                                    if (smap == null) {
                                                        smap = new HashMap();
                                                        postilMap[idx] = smap;
                                                    }
                                                    Set set = (Set) e.getValue();
                                                    Iterator sit = set.iterator();
                                                    while (sit.hasNext()) {
                                                        ColumnRow cr = (ColumnRow) sit.next();
                                                        CellElement cellElement = report.getCellElement(cr.getColumn(), cr.getRow());
                                                        if (cellElement != null) {
                                                            // Each failing cell found in the current report gets
                                                            // a red background derived from its existing style.
                                                            cellElement.setStyle(cellElement.getStyle().deriveBackground(ColorBackground.getInstance(Color.RED)));
                                                            Object o = smap.get(cr);
                                                            // Several failures on the same cell are joined with
                                                            // newlines: messages "A" and "B" for B2 end up as
                                                            // "A\nB" in that cell's comment.
                                                            smap.put(cr, o == null ? varify.getMessage() : new StringBuffer().append(o).append("\n").append(varify.getMessage()).toString());
                                                            appendConment = true;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        // The message is listed even when the verifier has no
                                        // formula and no cell could be marked.
                                        ja.put(varify.getMessage());
                                    } else if (type == 2) {
                                        // Parser errors add a localized label plus the formula
                                        // text, or "Empty formula" when none is set.
                                        ja.put(new StringBuffer().append(Inter.getLocText("Verify-Formular_Parser_Error")).append(" : ")
                                                .append(varify.getFormula() == null ? "Empty formula" : varify.getFormula().getContent()).toString());
                                    }
                                }
                            }

                            JSONObject jsonObject = new JSONObject();
                            // Each report gets its own entry keyed by report name: success true,
                            // or success false with a warning array when any messages were
                            // collected.
                            if (valid) {
                                jsonObject.put("success", true);
                            } else {
                                jsonObject.put("success", false);
                                if (ja.length() > 0) {
                                    jsonObject.put("warning", ja);
                                }
                            }

                            jo.put(book.getReportName(k), jsonObject);
                        }

                        // An export file is written only when at least one cell got a comment;
                        // failures without located cells produce warnings but no file.
                        if (appendConment) {
                            jo.put("exportfile", true);
                            ExcelExporter ee = new ExcelExporter();
                            ee.setPostilMap(postilMap);
                            // The file is written under the process lock, the same lock the
                            // timeout sweep and download take. Its path is stored so download can
                            // find it after the state moves on.
                            synchronized (proc) {
                                try {
                                    FileOutputStream fout;
                                    File oesf = getErrorExcelFile(id);
                                    fout = new FileOutputStream(oesf);
                                    ee.export(fout, book);
                                    proc.setFilePath(oesf.getAbsolutePath());
                                    fout.flush();
                                    fout.close();
                                } catch (Exception e) {
                                    // An export failure goes into the reply's exporterror field
                                    // and does not stop the verification result from being sent.
                                    jo.put("exporterror", new StringBuffer().append("").append(e.getMessage()).toString());
                                    FRContext.getLogger().error(e.getMessage(), e);
                                }
                            }
                        }

                        jo.write(writer);
                    } catch (Exception e) {
                        // On an unexpected failure, the process is parked in state 3 with its
                        // workbook and template released and its clock reset, and the exception is
                        // passed on; the finally block sees state 3 and leaves it.
                        proc.setDealTime(System.currentTimeMillis());
                        proc.setProcessState(3);
                        proc.setBook(null);
                        proc.setTemplate(null);
                        throw e;
                    } finally {
                        // Normal completion: all valid moves to state 2, ready for submit.
                        // Anything invalid moves to state 3, where only download is allowed, and
                        // releases the workbook and template. Refreshing the deal time restarts
                        // the timeout clock.
                        if (proc.getProcessState() != 3) {
                            proc.setDealTime(System.currentTimeMillis());
                            proc.setProcessState(allValid ? 2 : 3);
                            if (!allValid) {
                                proc.setBook(null);
                                proc.setTemplate(null);
                            }
                        }
                    }
                }
            } else {
                JSONObject jo = new JSONObject();
                jo.put("error", "Process param wrong!");
                jo.write(writer);
            }
        }

        writer.flush();
        writer.close();
    }

    /**
     * Synchronized on the shared instance, so folder creation and file naming run one caller at a
     * time. The file is ESEF_<id>.xls inside "submit-error-temp" under the cache directory, and
     * deleteOnExit also removes it when the JVM exits normally.
     */
    private synchronized File getErrorExcelFile(String id) {
        File tempFolder = new File(CacheManager.getInstance().getCacheDirectory(),
                "submit-error-temp");
        if (!tempFolder.exists()) {
            Utils.mkdirs(tempFolder);
        }

        File errorExcelFIle = new File(tempFolder, new StringBuffer().append("ESEF_")
                .append(id).append(".xls").toString());
        errorExcelFIle.deleteOnExit();
        return errorExcelFIle;
    }

    private void dealWithExcelSubmit(HttpServletRequest request,
                                     HttpServletResponse response) throws Exception {
        String id = request.getParameter(PROCESS_ID);
        SubmitProcess proc = getSubmitProcess(id);
        PrintWriter writer = WebUtils.createPrintWriter(response);
        if (proc == null) {
            JSONObject jo = new JSONObject();
            jo.put("error", "Timeout!");
            jo.write(writer);
        } else if (proc.getProcessState() != 2) {
            // Submit is allowed only from state 2, which verification sets when every check
            // passed.
            JSONObject jo = new JSONObject();
            jo.put("error", new StringBuffer().append("Process state is ")
                    .append(proc.getProcessStateString()).append(", can not do submit!")
                    .toString());
            jo.write(writer);
        } else {
            boolean success = true;
            // Busy marker, as in verify, for the duration of the submit.
            proc.setProcessState(0);
            try {
                // The template's default parameters are recomputed here because none are stored
                // with the process.
                Map cas = WebUtils.dealWithReportParameters(proc.getTemplate(), Collections.EMPTY_MAP);
                ReportUtils.submit(proc.getBook(), proc.getTemplate(), cas);
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
                success = false;
            } finally {
                // Whatever the outcome, the process ends in state 4 and leaves the table, so a
                // second submit with the same id gets "Timeout!" rather than submitting again.
                proc.setProcessState(4);
                removeSubmitProcess(id);
            }

            try {
                // The task's submit time is written after every attempt, including failed ones; a
                // failure here is only logged, and the reply still carries the submit result.
                dao.updateSubmitTime(proc.getTaskId(), new Date());
            } catch (Exception e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }

            JSONObject jo = new JSONObject();
            jo.put("success", success);
            jo.write(writer);
        }

        writer.flush();
        writer.close();
    }


    private void dealWithExcelDownload(HttpServletRequest request,
                                       HttpServletResponse response) throws Exception {
        String id = request.getParameter(PROCESS_ID);
        SubmitProcess proc = getSubmitProcess(id);
        if (proc == null) {
            PrintWriter writer = WebUtils.createPrintWriter(response);
            JSONObject jo = new JSONObject();
            jo.put("error", "Timeout!");
            jo.write(writer);
            writer.flush();
            writer.close();
        } else if (proc.getProcessState() != 3) {
            // Download is allowed only from state 3, which verification sets when it found
            // problems or failed.
            PrintWriter writer = WebUtils.createPrintWriter(response);
            JSONObject jo = new JSONObject();
            jo.put("error", new StringBuffer().append("Process state is ")
                    .append(proc.getProcessStateString())
                    .append(", can not do download!").toString());
            jo.write(writer);
            writer.flush();
            writer.close();
        } else {
            // Busy while streaming; the finally block always puts the state back to 3, so the file
            // can be downloaded repeatedly until the timeout sweep removes the process.
            proc.setProcessState(0);
            try {
                synchronized (proc) {
                    boolean error = false;
                    File oesf = null;
                    // The path is null when no file was exported or after the sweep cleared it,
                    // and the file may also be missing from disk.
                    if (proc.getFilePath() == null) {
                        error = true;
                    } else {
                        oesf = new File(proc.getFilePath());
                        if (!oesf.exists()) {
                            error = true;
                        }
                    }
                    if (error) {
                        PrintWriter writer = WebUtils.createPrintWriter(response);
                        JSONObject jo = new JSONObject();
                        jo.put("error", "No file found!");
                        jo.write(writer);
                        writer.flush();
                        writer.close();
                        return;
                    }
                    // reset clears any buffered output and headers before the binary content; the
                    // second setHeader replaces the first, so only "max-age=3" is sent.
                    response.reset();
                    response.setHeader("Cache-Control", "public");
                    response.setHeader("Cache-Control", "max-age=3");
                    WebUtils.setExcelContent(response, "Wrong");
                    FileInputStream fis = new FileInputStream(oesf);
                    //获取ServletOutputStream对象，进而可以实现文件下载
                    OutputStream sops = response.getOutputStream();
                    int bytesRead = 0;
                    try {
                        byte[] buffer = new byte[1024];
                        // Copies in 1 KB chunks until read returns -1 at end of stream; a copy
                        // error is logged and handed to the error handler, and the streams are
                        // still closed below.
                        while ((bytesRead = fis.read(buffer)) > 0) {
                            sops.write(buffer, 0, bytesRead);
                        }
                    } catch (Exception e) {
                        FRContext.getLogger().error(e.getMessage(), e);
                        ErrorHandlerHelper.getErrorHandler().error(request, response, e);
                    }
                    try {
                        fis.close();

                        sops.flush();
                        sops.close();
                    } catch (Exception e) {
                        FRContext.getLogger().error(e.getMessage(), e);
                    }
                }
            } finally {
                proc.setProcessState(3);
            }
        }
    }
}
