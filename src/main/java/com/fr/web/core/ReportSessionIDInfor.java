/*
 * Keeps the state of one report-viewing session. That state is either a template plus execute
 * parameters, from which a result book is computed lazily through the ShowWorkBookPolicy, or a
 * result book given up front. Page requests paginate the result book into a PageSetChain once and
 * reuse it until clearPageSet, which also drops a result built from a template so the next request
 * runs the policy again. Print-preview calls instead discard and regenerate a separate page set
 * from paper settings and the stored offset on every call. The methods that build or clear the
 * book and page sets are synchronized on this object. The session also supplies the title, CSS/JS
 * link tags, printer names, widget and calculator lookups, and logging fields.
 */
package com.fr.web.core;

import com.fr.base.ArrayUtils;
import com.fr.base.AttachmentSource;
import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.base.StringUtils;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.core.list.IntList;
import com.fr.base.core.util.TemplateUtils;
import com.fr.base.file.ConfigManager;
import com.fr.base.print.PrintUtils;
import com.fr.data.TableDataSource;
import com.fr.log.FRLogger;
import com.fr.log.FRLogManager;
import com.fr.log.LogDuaration;
import com.fr.privilege.constants.PrivilegeConstants;
import com.fr.report.CellElement;
import com.fr.report.ECReport;
import com.fr.report.ElementCase;
import com.fr.report.FineBook;
import com.fr.report.PageSet;
import com.fr.report.PageSetChain;
import com.fr.report.Report;
import com.fr.report.ReportPage;
import com.fr.report.ReportWebAttr;
import com.fr.report.ResultReport;
import com.fr.report.ResultWorkBook;
import com.fr.report.TemplateWorkBook;
import com.fr.report.WidgetAttrElem;
import com.fr.report.core.ReportUtils;
import com.fr.report.core.SimpleCellValueNameSpace;
import com.fr.report.core.SimpleColumnRowNameSpace;
import com.fr.report.form.Form;
import com.fr.report.script.Calculator;
import com.fr.report.script.ParameterMapNameSpace;
import com.fr.report.script.core.FArray;
import com.fr.report.script.core.parser.ColumnRowRange;
import com.fr.report.web.Printer;
import com.fr.report.web.ui.Widget;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 这个类主要是维护SessionID传上去的信息。如当前所使用的模板，请求参数等。
 *
 */

public class ReportSessionIDInfor extends SessionIDInfor implements LogDuaration {


    private static final long serialVersionUID = 1321560154824930837L;
    /**
     * Runs the template into a result book and paginates a result book into a chain.
     */
    private ShowWorkBookPolicy policy = null;
    /**
     * Computed from workBookDefine on first access when a template was given; it is given directly
     * by the result-book constructor.
     */
    private ResultWorkBook book2Show;
    private TemplateWorkBook workBookDefine;

    private PageSetChain pageSetChain = null;
    private PageSetChain printPageSet = null;
    /**
     * Two values passed to the paper-setting lookup whenever the print page set is rebuilt;
     * setoffset replaces the array.
     */
    private float[] offset = new float[2];

    /**
     * Leaves book2Show null, so the first call to getWorkBook2Show executes the template.
     */
    public ReportSessionIDInfor(String remoteAddress, Map<String, Object> parameterMap4Execute, TemplateWorkBook workBookDefine, String webTitle, String bookPath, ShowWorkBookPolicy policy) {
        this(remoteAddress, parameterMap4Execute, workBookDefine, null, webTitle, bookPath, policy);
    }

    /**
     * Leaves workBookDefine null, so getContextBook falls back to this book and clearPageSet never
     * discards it.
     */
    public ReportSessionIDInfor(String remoteAddress, Map<String, Object> parameterMap4Execute, ResultWorkBook book2Show, String webTitle, String bookPath, ShowWorkBookPolicy policy) {
        this(remoteAddress, parameterMap4Execute, null, book2Show, webTitle, bookPath, policy);
    }

    private ReportSessionIDInfor(String remoteAddress, Map<String, Object> parameterMap4Execute, TemplateWorkBook workBookDefine, ResultWorkBook book2Show, String webTitle, String bookPath, ShowWorkBookPolicy policy) {
        this.remoteAddress = remoteAddress;
        this.parameterMap4Execute = parameterMap4Execute;
        this.workBookDefine = workBookDefine;
        this.book2Show = book2Show;
        this.webTitle = webTitle;
        this.bookPath = bookPath;
        this.policy = policy;
        // Stamps lastTime so the idle timeout counts from creation.
        updateTime();
    }

    /**
     * Request values overwrite entries with equal keys. An already computed book2Show does not
     * pick them up until clearPageSet drops it.
     */
    public void applySessionIDInforParameters(HttpServletRequest req) {
        Map<String, Object> attrParas = WebUtils.parameters4SessionIDInfor(req);
        if (parameterMap4Execute == null) {
            parameterMap4Execute = new HashMap<String, Object>();
        }
        parameterMap4Execute.putAll(attrParas);
    }

    /**
     * 得到模板路径
     *
     * @return 返回模板路径
     */
    public String getBookPath() {
        return bookPath;
    }

    public int getReportCount() {
        return this.getContextBook().getReportCount();
    }

    /**
     * Rebuilds the print page set first, so the returned case reflects the current offset.
     */
    public synchronized PageSet getPrintPreviewPageSet4Traversing() {
        checkPrintPreviewPageSet();
        return printPageSet.getTraversingCase();
    }

    public synchronized IntList getPrintPageSetChainPageInfo() {
        checkPrintPreviewPageSet();
        return printPageSet.getChainPageInfo();
    }


    public synchronized void clearPrintPreviewPageSet() {
        if (printPageSet != null) {
            printPageSet.release();
            printPageSet = null;
        }
    }

    /**
     * Marks this session as current for logging, then times policy.show on a copy of the
     * parameters. For example, a run from 1000 ms to 1250 ms records 250 with the book path and
     * the parameter string.
     */
    private synchronized void initBook2Show() {
        Map parameter2Show = getParameterMap4Execute();
        FRLogManager.setSession(this);
        long cost = System.currentTimeMillis();
        book2Show = getPolicy().show(workBookDefine, parameter2Show);
        getPolicy().recordExecuteInfo(bookPath, FRLogger.createParamString(parameter2Show), System.currentTimeMillis() - cost);
    }

    public synchronized ResultWorkBook getWorkBook2Show() {
        if (book2Show == null) {
            initBook2Show();
        }
        return book2Show;
    }

    public synchronized TableDataSource getTableDataSource() {
        return getWorkBook2Show();
    }

    public synchronized TemplateWorkBook getWorkBookDefine() {
        return workBookDefine;
    }

    /**
     * Prefers the template, so reading names, web attributes and imports does not force the
     * template to run.
     */
    public FineBook getContextBook() {
        if (getWorkBookDefine() != null) {
            return getWorkBookDefine();
        }
        return getWorkBook2Show();

    }

    /**
     * Tries, in order: the explicit title, the book's web-attribute title rendered with the
     * parameters, the global title, then the file name of bookPath without its last extension. For
     * example, "demo/sales.v2.cpt" gives "sales.v2". Only the final localized fallback is stored
     * in webTitle; the others are recomputed on each call.
     */
    public String getWebTitle() {
        if (webTitle == null) {
            String attrTitle = titleFromReportWebAttr();
            if (StringUtils.isNotBlank(attrTitle)) {
                Calculator c = Calculator.createCalculator();
                c.pushNameSpace(ParameterMapNameSpace.create(parameterMap4Execute));
                return TemplateUtils.renderTpl(c, attrTitle);
            }
            String title;
            // Assigns title inside the condition, so it is only set when the global attribute
            // exists.
            if (ConfigManager.getInstance().getGlobalAttribute(ReportWebAttr.class) != null
                    && StringUtils.isNotBlank(title = ((ReportWebAttr) ConfigManager.getInstance()
                    .getGlobalAttribute(ReportWebAttr.class)).getTitle())) {
                return title;
            } else if (StringUtils.isNotBlank(bookPath)) {
                String name = new File(bookPath).getName();
                int index = -1;
                if ((index = name.lastIndexOf('.')) != -1) {
                    name = name.substring(0, index);
                }
                return name;
            } else {
                webTitle = Inter.getLocText("Reportlet");
            }
        }
        return webTitle;
    }

    private String titleFromReportWebAttr() {
        String title = null;
        FineBook book = getContextBook();
        if (book.getReportWebAttr() != null)
            title = book.getReportWebAttr().getTitle();
        return title;
    }

    public String getReportName(int index) {
        return getContextBook().getReportName(index);
    }

    /**
     * Renders each imported CSS path with parameterMap into a link tag, one per line. A path whose
     * rendering throws is skipped without a trace, and with no imports the result is the empty
     * string.
     */
    public String getCssLinks(Map parameterMap) {
        String[] links = ReportUtils.getImportedCssFromWorkBook(getContextBook());
        StringBuffer bf = new StringBuffer("");
        for (int i = 0; i < links.length; i++) {
            try {
                String link = TemplateUtils.render(links[i], parameterMap);
                bf.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"")
                        .append(link)
                        .append("\"></link>")
                        .append('\n');
            } catch (Exception e) {
                // 直接忽略
            }
        }
        return bf.toString();

    }

    /**
     * Works like getCssLinks, but emits script tags for imported JavaScript paths.
     */
    public String getJsLinks(Map parameterMap) {
        String[] jss = ReportUtils.getImportedJsFromWorkBook(getContextBook());
        StringBuffer bf = new StringBuffer("");
        for (int i = 0; i < jss.length; i++) {
            try {
                String link = TemplateUtils.render(jss[i], parameterMap);
                bf.append("<script type=\"text/javascript\" src=\"")
                        .append(link)
                        .append("\"></script>")
                        .append('\n');
            } catch (Exception e) {
                // 直接忽略
            }
        }
        return bf.toString();

    }

    public ResultReport getReport2Show(int reportIndex) {
        // Goes through getWorkBook2Show, so a template session executes here if it has not
        // already.
        return ((ResultWorkBook) getWorkBook2Show()).getResultReport(reportIndex);
    }

    public Printer getPrinter() {
        return ReportUtils.getPrinterFromWorkBook(getContextBook());
    }


    /**
     * Takes the book's printer, then the global web attribute's printer. If neither yields names,
     * it returns the system printer list.
     */
    public String[] getServerPrinterNames() {
        String[] serverNames = null;
        Printer printer = getPrinter();

        ConfigManager manager = ConfigManager.getInstance();

        if (printer == null) {
            ReportWebAttr webAttr = null;
            if ((webAttr = (ReportWebAttr) ConfigManager.getInstance()
                    .getGlobalAttribute(ReportWebAttr.class)) != null) {
                printer = webAttr.getPrinter();
            }
        }
        if (printer != null) {
            serverNames = printer.getPrinters();
        }

        if (ArrayUtils.isEmpty(serverNames)) {//如果模板中没有设置或指向本地打印机且服务器端也没有设置全局打印属性或指向本地打印机 那么打印机列表取系统打印机列表
            serverNames = PrintUtils.getSystemPrinterNameArray();
        }
        return serverNames;
    }

    public ShowWorkBookPolicy getPolicy() {
        return policy;
    }

    //主页
    private synchronized PageSetChain createPageSetChain() {
        if (pageSetChain == null) {
            if (getWorkBook2Show() == null) {
                initBook2Show();
            }
            pageSetChain = getPolicy().getPageSet(getWorkBook2Show());
        }
        return pageSetChain;
    }


    /**
     * Releases the chain and also drops the result book when a template can rebuild it, so the next
     * page request runs the policy again. Image attachments are removed first.
     */
    public synchronized void clearPageSet() {
        // Attachments are removed before the chain is released.
        clearImagesAndChartMap();
        if (pageSetChain != null) {
            pageSetChain.release();
            pageSetChain = null;
        }
        // Only a book built from a template is dropped, because only that one can be rebuilt.
        if (workBookDefine != null) {
            book2Show = null;
        }
    }

    /**
     * Returns -1 when the chain cannot tell its size in advance.
     */
    public synchronized int getPageCount() { // 获得总页数
        createPageSetChain();
        return pageSetChain.sizePredictable() ? pageSetChain.size() : -1;
    }

    public synchronized int getPrintPageCount() { // 获得打印总页数
        checkPrintPreviewPageSet();
        return printPageSet.sizePredictable() ? printPageSet.size() : -1;
    }

    /**
     * 检查并创建printPageSet
     */
    private synchronized void checkPrintPreviewPageSet() {
        // Releases any previous print set and regenerates it, so the paper settings and the
        // current offset are reapplied on every call.
        clearPrintPreviewPageSet();
        printPageSet = getWorkBook2Show().generateReportPageSet
                (ReportUtils.getPaperSettingListFromWorkBook(getWorkBook2Show(), offset));
    }

    /**
     * 预览时也根据分页情况来获取
     *
     * @param pageIndex 要获取的页号
     * @return 报表页
     */
    public synchronized ReportPage getPrintPreviewReportPage(int pageIndex) {
        // Page numbers are 1-based, so any number below 1 gives null.
        if (pageIndex < 1) {
            return null;
        }
        checkPrintPreviewPageSet();
        ReportPage page = printPageSet.getPage(pageIndex - 1);
        // With a predictable size of 5, asking for page 8 gets null from getPage(7) and returns
        // getPage(4), the last page. With an unpredictable size it stays null.
        if (page == null && printPageSet.sizePredictable()) { // 防止超出最大页数而显示上一页
            page = printPageSet.getPage(printPageSet.size() - 1);
        }
        return page;
    }


    public synchronized ReportPage getReportPage(int pageIndex) {
        if (pageIndex < 1) {
            return null;
        }
        createPageSetChain();
        ReportPage page = pageSetChain.getPage(pageIndex - 1);
        if (page == null && pageSetChain.sizePredictable()) { // 防止超出最大页数而显示上一页
            page = pageSetChain.getPage(pageSetChain.size() - 1);
        }
        return page;
    }

    /**
     * reportIndex is 0-based and pageIndex is 1-based. The result is null when the chain has no
     * page set for that report.
     */
    public synchronized ReportPage getReportPage(int reportIndex, int pageIndex) {
        if (reportIndex < 0 || pageIndex < 1) {
            return null;
        }
        createPageSetChain();
        PageSet ps = pageSetChain.getReportPageSet(reportIndex);
        if (ps == null) {
            return null;
        }
        ReportPage page = ps.getPage(pageIndex - 1);
        if (page == null && ps.sizePredictable()) { // 防止超出最大页数而显示上一页
            page = ps.getPage(ps.size() - 1);
        }
        return page;
    }


    /**
     * Removes every attachment id recorded by addImage, then empties both collections so the same
     * ids are not removed twice.
     */
    public void clearImagesAndChartMap() {
        int size = imageList.size();
        for (int i = 0; i < size; i++) {
            AttachmentSource.removeAttachment((String) imageList.get(i));
        }
        imageList.clear();
        chartMap.clear();
    }


    /**
     * Clears the current thread's log session and saved calculator name space, then drops the
     * pages, any template-built book and the print set.
     */
    public void release() {
        FRLogManager.setSession(null);
        Calculator.putThreadSavedNameSpace(null);
        this.clearPageSet();
        this.clearPrintPreviewPageSet();
    }


    /**
     * Without "location", the widget is looked up by "widgetname" in the Form stored as
     * "paramsheet". Otherwise location is JSON such as {"reportIndex":0,"column":2,"row":3}, and
     * the widget comes from that cell when it carries widget attributes. A missing cell or a plain
     * cell gives null.
     */
    public Widget inspectWidget(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String location = WebUtils.getHTTPRequestParameter(req, "location");
        if (location == null) {//location 为null，则为参数区域背后的控件。

            String widgetname = WebUtils.getHTTPRequestParameter(req, "widgetname");
            Form form = (Form) ((ReportSessionIDInfor) this)
                    .getAttribute("paramsheet");
            return form.getWidgetByName(widgetname);

        }
        // 非参数区域报表块上的控件
        String ftype = WebUtils.getHTTPRequestParameter(req, "ftype");
        JSONObject jo = new JSONObject(location);
        int reportIndex = jo.getInt("reportIndex");
        int cellColumn = jo.getInt("column");
        int cellRow = jo.getInt("row");
        // A null ftype selects a result report and "parameter" selects the parameter sheet.
        ECReport report = (ECReport) inspectCurrentReport(ftype, reportIndex, cellColumn, cellRow);
        CellElement ce = report.getCellElement(cellColumn, cellRow);
        if (ce == null) {
            return null;
        }
        Widget findWidget = null;
        if (ce instanceof WidgetAttrElem) {
            return ((WidgetAttrElem) ce).getWidget();
        }
        return findWidget;
    }


    /**
     * 当前Java对象的计算环境
     */
    public Calculator createSessionCalculator(HttpServletRequest req, HttpServletResponse res) {
        String location = WebUtils.getHTTPRequestParameter(req, "location");
        Calculator c = null;
        Report report = null;
        if (location == null) {//location 为null，则为参数区域背后的控件。
            c = super.createSessionCalculator(req, res);
        } else {
            String ftype = WebUtils.getHTTPRequestParameter(req, "ftype");
            c = super.createSessionCalculator(req, res);
            try {
                JSONObject jo = new JSONObject(location);
                int reportIndex = jo.getInt("reportIndex");
                int cellColumn = jo.getInt("column");
                int cellRow = jo.getInt("row");
                report = inspectCurrentReport(ftype, reportIndex, cellColumn, cellRow);
                c.setAttribute(Report.class, report);
                c.pushNameSpace(SimpleCellValueNameSpace.getInstance());
            } catch (JSONException e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
        c.setAttribute(TableDataSource.class, getContextBook());

        return c;
    }

    /**
     * With a null ftype, it runs the book if needed and requires 0 <= reportIndex < report count
     * and non-negative column and row. For example, with 2 reports index 2 returns null.
     * "parameter" returns the stored sheet, and any other ftype returns null.
     */
    private Report inspectCurrentReport(String ftype, int reportIndex, int cellColumn, int cellRow) {
        Report report = null;
        if (ftype == null) {
            ResultWorkBook reportbook = getWorkBook2Show();
            if (reportIndex < 0 || reportbook.getReportCount() <= reportIndex || cellColumn < 0 || cellRow < 0) {
                return null;
            }
            report = reportbook.getResultReport(reportIndex);
        } else if ("parameter".equals(ftype)) {
            report = (Report) ((ReportSessionIDInfor) this).getAttribute("paramsheet");
        }
        return report;
    }

    /**
     * Takes effect at the next print-preview call, since each of those rebuilds the page set.
     */
    public void setoffset(float[] offset) {
        this.offset = offset;
    }

    /**
     * Only ColumnRowRange values are resolved, always against the first block of the first result
     * report; every other value gives null.
     */
    protected Object resolveVariable(Object vn, Calculator c) {
        if (vn instanceof ColumnRowRange) {
            ResultWorkBook reportBook = getWorkBook2Show();
            ElementCase ec = (ElementCase) (reportBook.getResultReport(0).getBlock(0));
            return SimpleColumnRowNameSpace.resolveColumnRowRange((ColumnRowRange) vn,
                    ec);
        }
        return null;
    }

    /**
     * 记录日志的前缀
     *
     * @return 前缀
     */
    public String getDuarationPrefix() {
        // Keeps the last '/' segment with its extension, so "a/b/c.cpt" gives "c.cpt". Without a
        // path it uses the title.
        String bookPath = null;
        if (this.getBookPath() != null) {
            String[] strs = this.getBookPath().split("/");
            bookPath = strs[strs.length - 1];
        } else {
            bookPath = this.getWebTitle();
        }
        return bookPath;
    }

    /**
     * 记录日志的相关的参数之externalParameters
     *
     * @return 记录日志需要的相关参数
     */
    public Map duarationParameters() {
        // Reads raw parameters, not processed ones. With no "fr_username", both user and role take
        // the not-logged-in constants. With a user but no authority, the role is undefined. An
        // FArray authority gives its first element, or undefined when empty; any other authority
        // value is cast to String.
        String userName = null;
        String roleNameOrID = null;

        // Assumes a non-null remote address; both loopback forms are reported as "localhost".
        String ip = getRemoteAddress();
        if (ip.equals("0:0:0:0:0:0:0:1") || ip.equals("127.0.0.1"))
            ip = "localhost";

        if (getParameterValue("fr_username") == null) {
            userName = PrivilegeConstants.USER_UNLOGIN;
            roleNameOrID = PrivilegeConstants.ROLE_UNKNOWN;
        } else {
            userName = (String) getParameterValue("fr_username");
            if (getParameterValue("fr_authority") == null) {
                roleNameOrID = PrivilegeConstants.ROLE_UNDEFINED;
            } else if (getParameterValue("fr_authority") instanceof FArray) {
                FArray roles = (FArray) getParameterValue("fr_authority");
                roleNameOrID = roles.length() == 0 ? PrivilegeConstants.ROLE_UNDEFINED : (String) roles.elementAt(0);
            } else {
                roleNameOrID = (String) getParameterValue("fr_authority");
            }
        }

        Map map = new HashMap();
        map.put("ip", ip);
        map.put("username", userName);
        map.put("userrole", roleNameOrID);
        return map;
    }

}
