/*
 * Chooses, per request, how a report template is executed and presented on the web, as one policy
 * object per display mode: page, page without paper-based splitting, write, form, simple sheet,
 * analysis view and analysis edit. A caller gets a policy from one of the getInstance factories,
 * runs show on the template, logs the run through recordExecuteInfo, and builds the front-end
 * panel from panelType, panelConfig, toolbarManagers and, for paged output, getPageSet. The write,
 * page and view policies read web settings from the session's context book and fall back to the
 * global ReportWebAttr from ConfigManager, whose Class is loaded once and cached in a static
 * field.
 */
package com.fr.web.core;

import com.fr.base.FRContext;
import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.file.ConfigManager;
import com.fr.log.DeclareRecordType;
import com.fr.report.AnalyWorkBook;
import com.fr.report.LogUtils;
import com.fr.report.PageSetChain;
import com.fr.report.PageWorkBook;
import com.fr.report.ReportWebAttr;
import com.fr.report.ResultWorkBook;
import com.fr.report.TemplateWorkBook;
import com.fr.report.core.ReportUtils;
import com.fr.report.web.ToolBarManager;
import com.fr.report.web.WebPage;
import com.fr.report.web.WebView;
import com.fr.report.web.WebWrite;
import com.fr.web.EmbeddedResultResultlet;
import com.fr.web.Reportlet;
import com.fr.web.Repository;
import com.fr.web.RepositoryHelper;
import com.fr.web.Resultlet;

import java.io.Serializable;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 在action以及前端显示的工具条等，根据reportlet的报表类型不同有很多不同的逻辑
 *
 */
public abstract class ShowWorkBookPolicy implements Serializable, Cloneable {
    /**
     * These are the panelType() results of the policies below; Policy4SimpleSheet returns
     * "simplesheet", which has no constant here.
     */
    public static final String PANEL_TYPE_PAGE = "page";
    public static final String PANEL_TYPE_VIEW = "view";
    public static final String PANEL_TYPE_FORM = "form";
    public static final String PANEL_TYPE_SHEET = "sheet";
    public static final String PANEL_TYPE_WRITE = "write";
    public static final String PANEL_TYPE_EDIT = "edit";
    public static final String PANEL_TYPE_PREVIEW = "preview";

    /**
     * 此方法结果需要与panelType()保持一致
     * 计算结果放入WorkBook中，返回该workBook
     */
    public abstract ResultWorkBook show(TemplateWorkBook twb, Map contextParameter);

    /**
     * Records the execution of show in the log of its mode (page here; the other modes record
     * their own).
     */
    public void recordExecuteInfo(String bookPath, String parameterString, long costTime) {
        LogUtils.recordExecuteInfo4page(bookPath, DeclareRecordType.EXECUTE_TYPE_PAGE, parameterString, costTime);
    }

    /**
     * panelType需要与show(twb, contextParameter)方法保持一致
     * 获得面板的mode
     */
    public abstract String panelType();

    /**
     * 分页预览时获得ECPage的列表
     */
    public PageSetChain getPageSet(ResultWorkBook wb) {
        // A null workbook yields a null page set instead of an exception; otherwise pages are
        // split using the paper settings collected from the workbook itself, while
        // Policy4PageNoPBP and Policy4Edit override this to pass null instead.
        if (wb == null) {
            return null;
        }
        return wb.generateReportPageSet(ReportUtils.getPaperSettingListFromWorkBook(wb));
    }

    public JSONObject panelConfig(Repository info) throws JSONException {
        // The base config is an empty object; the write, page and view policies start from it and
        // add each key only when there is a value for it.
        return new JSONObject();
    }

    /**
     * 获得工具栏
     */
    public abstract ToolBarManager[] toolbarManagers(Repository info);

    /**
     * The op request parameter selects the policy: view, edit and simplesheet are tried first
     * through getCommonPolicy, then write, then form or sheet (both give Policy4Form), and
     * anything else, including a missing op, gives a page policy. For example, op absent with
     * __bypagesize__=FALSE (case is ignored) yields Policy4PageNoPBP, while op=sheet yields a
     * policy whose panelType is "form".
     */
    public static ShowWorkBookPolicy getInstance(HttpServletRequest req, Reportlet rpt) {
        String op = req.getParameter("op");

        ShowWorkBookPolicy po = getCommonPolicy(op);
        if (po == null) {
            if ("write".equals(op)) {
                po = new Policy4Write();
            } else if ("form".equals(op) || "sheet".equals(op)) {
                po = new Policy4Form();
            } else {
                if ("false".equalsIgnoreCase(req.getParameter("__bypagesize__"))) {
                    po = new Policy4PageNoPBP();
                } else {
                    po = new Policy4Page();
                }
            }
        }
        return po;
    }


    /**
     * Picks a policy for an already computed result: an EmbeddedResultResultlet is checked first
     * and supplies its own policy whatever the workbook type; a PageWorkBook gets a page policy
     * chosen by __bypagesize__ as in the other factory; an AnalyWorkBook gets Policy4Edit only
     * when op is exactly edit and Policy4View otherwise; any other workbook falls back to
     * Policy4Page.
     */
    public static ShowWorkBookPolicy getInstance(HttpServletRequest req, ResultWorkBook rwb, Resultlet rs) {
        if (rs instanceof EmbeddedResultResultlet) {
            return ((EmbeddedResultResultlet) rs).getPolicy();
        } else if (rwb instanceof PageWorkBook) {
            if ("false".equalsIgnoreCase(req.getParameter("__bypagesize__"))) {
                return new Policy4PageNoPBP();
            } else {
                return new Policy4Page();
            }
        } else if (rwb instanceof AnalyWorkBook) {
            if ("edit".equals(req.getParameter("op"))) {
                return new Policy4Edit();
            } else {
                return new Policy4View();
            }
        } else {
            return new Policy4Page();
        }
    }

    //通用模式
    private static ShowWorkBookPolicy getCommonPolicy(String op) {
        // Returns null for any other op, including null, which tells getInstance to go on to the
        // mode-specific checks; equals is called on the literal, so a null op causes no exception.
        if ("view".equals(op)) {
            return new Policy4View();
        } else if ("edit".equals(op)) {
            return new Policy4Edit();
        } else if ("simplesheet".equals(op)) {
            return new Policy4SimpleSheet();
        } else {
            return null;
        }
    }

    /**
     * Cached Class of ReportWebAttr, used as the key for ConfigManager's global attribute lookup;
     * each user assigns it through loadClass on first use and reuses it afterwards.
     */
    static Class reportWebAttrClass;
    /**
     * Turns a ClassNotFoundException into NoClassDefFoundError, an unchecked error, so callers
     * need no catch clause.
     */
    static Class loadClass(String reportWebAttrClsName) {
        try {
            return Class.forName(reportWebAttrClsName);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    public static final class Policy4Write extends ShowWorkBookPolicy {
        public ResultWorkBook show(TemplateWorkBook twb, Map contextParameter) {
            return twb.execute4Write(contextParameter);
        }

        public void recordExecuteInfo(String bookPath, String parameterString, long costTime) {
            LogUtils.recordExecuteInfo4write(bookPath, DeclareRecordType.EXECUTE_TYPE_WRITE, parameterString, costTime);
        }

        public String panelType() {
            return PANEL_TYPE_WRITE;
        }

        public String toString() {
            return "execute4write";
        }

        /**
         * Adds writeCss only when the context book imports at least one CSS link, then takes the
         * template's own ReportWebAttr or, when it has none, the global one; listeners is added
         * only when createJSONListener returns non-null, and selectedColor only when a selected
         * colour is set.
         */
        public JSONObject panelConfig(Repository info) throws JSONException {
            JSONObject js = super.panelConfig(info);
            // The session info from the repository must be a ReportSessionIDInfor; any other kind
            // fails this cast with ClassCastException.
            ReportSessionIDInfor sessionInfor = (ReportSessionIDInfor) RepositoryHelper.getSessionIDInfor(info);
            String[] cssLinks = ReportUtils.getWriteImportedCssFromWorkBook(sessionInfor.getContextBook());
            if (cssLinks.length > 0) {
                js.put("writeCss", cssLinks);
            }
    
            ReportWebAttr reportWebAttr = sessionInfor.getContextBook().getReportWebAttr();
            if (reportWebAttr == null) {
                reportWebAttr = (ReportWebAttr) ConfigManager.getInstance().getGlobalAttribute(
                        reportWebAttrClass == null ? (reportWebAttrClass = loadClass("com.fr.report.ReportWebAttr")) : reportWebAttrClass);
            }
            if (reportWebAttr != null && reportWebAttr.getWebWrite() != null) {
                WebWrite webWrite = reportWebAttr.getWebWrite();
                JSONArray listeners = webWrite.createJSONListener(info);
                if (listeners != null) {
                    js.put("listeners", listeners);
                }
                if (webWrite.getSelectedColor() != null) {
                    js.put("selectedColor", webWrite.getColor());
                }
            }
    
            return js;
        }

        /**
         * 获得工具栏
         */
        public ToolBarManager[] toolbarManagers(Repository gt) {
            // Toolbars come from the first source that yields a non-null array: the context book
            // (lookup argument 1, where page mode passes 0 and view mode 2), then the global
            // WebWrite settings, and finally a single default write toolbar, so the result is
            // never null.
            ReportSessionIDInfor sessionInfor = (ReportSessionIDInfor) RepositoryHelper.getSessionIDInfor(gt);
            ToolBarManager[] tbms = ReportUtils.getToolBarFromWorkBook(sessionInfor.getContextBook(), 1);
            if (tbms == null) {
                ReportWebAttr reportWebAttr = (ReportWebAttr) ConfigManager.getInstance().getGlobalAttribute(
                        reportWebAttrClass == null ? (reportWebAttrClass = loadClass("com.fr.report.ReportWebAttr")) : reportWebAttrClass);
                if (reportWebAttr != null) {
                    WebWrite webWrite = reportWebAttr.getWebWrite();
                    if (webWrite != null) {
                        tbms = webWrite.getToolBarManagers();
                    }
                }
            }
            if (tbms == null) {
                tbms = new ToolBarManager[]{ToolBarManager.createDefaultWriteToolBar()};
            }
            return tbms;
        }
    }

    public static class Policy4Form extends ShowWorkBookPolicy {
        /**
         * Form mode, also chosen for op=sheet: executes with execute4Form and logs as a form
         * execution, while panelConfig and getPageSet are inherited unchanged.
         */
        public ResultWorkBook show(TemplateWorkBook twb, Map contextParameter) {
            return twb.execute4Form(contextParameter);
        }

        public void recordExecuteInfo(String bookPath, String parameterString, long costTime) {
            LogUtils.recordExecuteInfo4form(bookPath, DeclareRecordType.EXECUTE_TYPE_FORM, parameterString, costTime);
        }

        public String panelType() {
            return PANEL_TYPE_FORM;
        }

        public String toString() {
            return "execute4form";
        }

        /**
         * 获得工具栏
         */
        public ToolBarManager[] toolbarManagers(Repository gt) {
            // Form pages get an empty toolbar array, not null.
            return new ToolBarManager[0];
        }
    }

    public static final class Policy4SimpleSheet extends Policy4Form {
        /**
         * Reuses form execution, logging and the empty toolbar, changing only the panel type and
         * the name.
         */
        public String panelType() {
            return "simplesheet";
        }

        public String toString() {
            return "execute4simplesheet";
        }
    }

    //按纸张设置分页预览
    public static class Policy4Page extends ShowWorkBookPolicy {
        public ResultWorkBook show(TemplateWorkBook twb, Map contextParameter) {
            // Plain execution; Policy4PageNoPBP shares it and differs only in how pages are split.
            return twb.execute(contextParameter);
        }

        public String panelType() {
            return PANEL_TYPE_PAGE; //分页预览和非分页预览的页面显示一致 都认做PAGE
        }

        public String toString() {
            return "execute";
        }

        /**
         * Same template-then-global ReportWebAttr lookup as write mode, but reading WebPage:
         * autoScale is written only when true, and listeners only when createJSONListener returns
         * non-null. JSON errors from the base call and from adding listeners are logged.
         */
        public JSONObject panelConfig(Repository info) throws JSONException {
            JSONObject js = null;
            try {
            	js = super.panelConfig(info);
            } catch(JSONException e) {
            	FRContext.getLogger().error(e.getMessage());
            }
            ReportSessionIDInfor sessionInfor = (ReportSessionIDInfor) RepositoryHelper.getSessionIDInfor(info);
            ReportWebAttr reportWebAttr = sessionInfor.getContextBook().getReportWebAttr();
            if (reportWebAttr == null) {
                reportWebAttr = (ReportWebAttr) ConfigManager.getInstance().getGlobalAttribute(
                        reportWebAttrClass == null ? (reportWebAttrClass = loadClass("com.fr.report.ReportWebAttr")) : reportWebAttrClass);
            }
            if (reportWebAttr != null && reportWebAttr.getWebPage() != null) {
                WebPage webPageAttr = reportWebAttr.getWebPage();
                if (webPageAttr.isAutoScale()) {
                    js.put("autoScale", true);
                }
                JSONArray listener = webPageAttr.createJSONListener(info);
                if (listener != null) {
                	try {
						js.put("listeners", listener);
					} catch (JSONException e) {
						FRContext.getLogger().error(e.getMessage());
					}
                }
            }
            return js;
        }

        /**
         * First source consulted by toolbarManagers; subclasses may override it to supply toolbars
         * from elsewhere while keeping the global and default fallbacks.
         */
        protected ToolBarManager[] getDefineToolBars(Repository gt) {
            ReportSessionIDInfor sessionInfor = (ReportSessionIDInfor) RepositoryHelper.getSessionIDInfor(gt);
            return ReportUtils.getToolBarFromWorkBook(sessionInfor.getContextBook(), 0);
        }

        /**
         * 获得工具栏
         */
        public ToolBarManager[] toolbarManagers(Repository info) {
            // Same three-step fallback as write mode, ending with the default page toolbar, so the
            // result is never null.
            ToolBarManager[] tbms = getDefineToolBars(info);
            if (tbms == null) {
                ReportWebAttr reportWebAttr = (ReportWebAttr) ConfigManager.getInstance().getGlobalAttribute(
                        reportWebAttrClass == null ? (reportWebAttrClass = loadClass("com.fr.report.ReportWebAttr")) : reportWebAttrClass);
                if (reportWebAttr != null) {
                    WebPage webPageAttr = reportWebAttr.getWebPage();
                    if (webPageAttr != null) {
                        tbms = webPageAttr.getToolBarManagers();
                    }
                }
            }
            if (tbms == null) {
                tbms = new ToolBarManager[]{ToolBarManager.createDefaultToolBar()};
            }
            return tbms;
        }
    }

    //不按纸张设置分页
    public static final class Policy4PageNoPBP extends Policy4Page {
        /**
         * Passes null where the base passes the workbook's paper settings; getInstance picks this
         * class when __bypagesize__ is false.
         */
        public PageSetChain getPageSet(ResultWorkBook wb) {
            if (wb == null) {
                return null;
            }
            return wb.generateReportPageSet(null);
        }
    }

    //分析模式模版和结果
    public static final class Policy4View extends ShowWorkBookPolicy {
        public ResultWorkBook show(TemplateWorkBook twb, Map contextParameter) {
            // Analysis execution; Policy4Edit runs the same call and differs in logging, page
            // splitting and toolbars.
            return twb.execute4Analysis(contextParameter);
        }

        public void recordExecuteInfo(String bookPath, String parameterString, long costTime) {
            LogUtils.recordExecuteInfo4view(bookPath, DeclareRecordType.EXECUTE_TYPE_VIEW, parameterString, costTime);
        }

        public String panelType() {
            return PANEL_TYPE_VIEW;
        }

        public String toString() {
            return "execute4view";
        }

        public JSONObject panelConfig(Repository info) throws JSONException {
            // Reads only listeners, from the WebView of the template's ReportWebAttr or, when the
            // template has none, the global one.
            JSONObject js = super.panelConfig(info);
            ReportSessionIDInfor sessionInfor = (ReportSessionIDInfor) RepositoryHelper.getSessionIDInfor(info);
            ReportWebAttr reportWebAttr = sessionInfor.getContextBook().getReportWebAttr();
            if (reportWebAttr == null) {
                reportWebAttr = (ReportWebAttr) ConfigManager.getInstance().getGlobalAttribute(
                        reportWebAttrClass == null ? (reportWebAttrClass = loadClass("com.fr.report.ReportWebAttr")) : reportWebAttrClass);
            }
            if (reportWebAttr != null && reportWebAttr.getWebView() != null) {
                JSONArray listener = reportWebAttr.getWebView().createJSONListener(info);
                if (listener != null) {
                    js.put("listeners", listener);
                }
            }
            return js;
        }

        /**
         * 获得工具栏
         */
        public ToolBarManager[] toolbarManagers(Repository info) {
            // Toolbar fallback as in the other modes, with lookup argument 2 and the default view
            // toolbar, so the result is never null.
            ReportSessionIDInfor sessionInfor = (ReportSessionIDInfor) RepositoryHelper.getSessionIDInfor(info);
            ToolBarManager[] tbms = ReportUtils.getToolBarFromWorkBook(sessionInfor.getContextBook(), 2);
            if (tbms == null) {
                ReportWebAttr reportWebAttr = (ReportWebAttr) ConfigManager.getInstance().getGlobalAttribute(
                        reportWebAttrClass == null ? (reportWebAttrClass = loadClass("com.fr.report.ReportWebAttr")) : reportWebAttrClass);
                if (reportWebAttr != null) {
                    WebView webView = reportWebAttr.getWebView();
                    if (webView != null) {
                        tbms = webView.getToolBarManagers();
                    }
                }
            }
            if (tbms == null) {
                tbms = new ToolBarManager[]{ToolBarManager.createDefaultViewToolBar()};
            }
            return tbms;
        }
    }

    //分析模式编辑模版
    public static final class Policy4Edit extends ShowWorkBookPolicy {
        public String panelType() {
            return PANEL_TYPE_EDIT;
        }

        public PageSetChain getPageSet(ResultWorkBook wb) {
            // Like Policy4PageNoPBP, splits pages with null instead of the workbook's paper
            // settings.
            if (wb == null) {
                return null;
            }
            return wb.generateReportPageSet(null);
        }

        public String toString() {
            return "execute4edit";
        }
    
        public ResultWorkBook show(TemplateWorkBook twb, Map contextParameter) {
            return twb.execute4Analysis(contextParameter);
        }

        public void recordExecuteInfo(String bookPath, String parameterString, long costTime) {
            LogUtils.recordExecuteInfo4edit(bookPath, DeclareRecordType.EXECUTE_TYPE_EDIT, parameterString, costTime);
        }
        public ToolBarManager[] toolbarManagers(Repository gt) {
            // Callers receive null here, not an empty array as in form mode.
            return null;
        }
    }
}
