/*
 * Serves print preview in two steps: "printpreview" builds the preview page shell, and
 * "printpreview_content" renders one page's content. For the shell, the session's policy is
 * wrapped in PreviewPolicy, which strips PrintPreview buttons from the toolbars, reports the
 * "preview" panel type and passes panelConfig through to the wrapped policy. Content reuses
 * PageService.PageContentReader.readPageContent through PrintPreviewContentReader, which overrides
 * its hooks. Pages come from the session's print-preview page set, optionally numbered within one
 * sheet. The cell writer gets true, block paging is always on, and the container always carries
 * contentDIV with no frozen cells or painted image.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.base.core.html.Tag;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.core.list.IntList;
import com.fr.report.PageSetChain;
import com.fr.report.ReportPage;
import com.fr.report.ReportWebAttr;
import com.fr.report.ResultWorkBook;
import com.fr.report.TemplateWorkBook;
import com.fr.report.web.ToolBarManager;
import com.fr.report.web.ui.ToolBar;
import com.fr.report.web.ui.impl.PrintPreview;
import com.fr.web.Repository;
import com.fr.web.core.HTMLConverter;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.Service;
import com.fr.web.core.ShowWorkBookPolicy;
import com.fr.web.core.WebUtils;
import com.fr.web.core.chwriter.PageCellWriter;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 打印预览服务
 */
public class PrintPreviewService implements Service {
    private static PrintPreviewService SC = new PrintPreviewService();

    private PrintPreviewService() {

    }

    public static PrintPreviewService getInstance() {
        return SC;
    }

    /**
     * 返回是否接受处理请求
     *
     * @param action 命令
     * @return 接受返回true
     */
    public boolean accept(String action) {
        // Besides the exact "printpreview", any "printpreview_" action is accepted, though only
        // "printpreview_content" produces output.
        return "printpreview".equals(action) || action.startsWith("printpreview_");
    }

    /**
     * 处理页面请求
     *
     * @param req       request
     * @param res       response
     * @param action    命令
     * @param sessionID sessionID
     */
    public void process(HttpServletRequest req, HttpServletResponse res, String action, String sessionID) throws Exception {
        if ("printpreview".equals(action)) {
            initPrintPreviewPage(sessionID, req, res);
        } else if ("printpreview_content".equals(action)) {
            PrintPreviewContentReader.SC.readPageContent(sessionID, req, res);
        }
    }

    /**
     * 初始化打印预览的页面
     *
     * @param sessionID SessionID
     * @param req       HttpServletRequest
     * @param res       HttpServletResponse
     * @throws Exception。如果处理出错。
     */
    private static void initPrintPreviewPage(String sessionID, HttpServletRequest req, HttpServletResponse res) throws Exception {
        // An unknown session ends the request with nothing written.
        ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        if (sessionIDInfor == null) {
            return;
        }

        ShowWorkBookPolicy tmpPlc = sessionIDInfor.getPolicy();
        ShowWorkBookPolicy.Policy4Page policy = new PreviewPolicy(tmpPlc);

        Map ctxt = WebUtils.context4PolicyPaneTpl(req, sessionIDInfor, policy);

        // IOException from the page template is logged and swallowed; other exceptions propagate
        // to the caller.
        try {
            ReportletDealWith.dealWithPageTemplate(req, res, ctxt, true);
        } catch (IOException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * Used only to build the shell page context: show and getPageSet throw
     * UnsupportedOperationException, so this policy cannot execute a workbook.
     */
    private static class PreviewPolicy extends ShowWorkBookPolicy.Policy4Page {
        /**
         * The session's original policy; when null, panelConfig returns null.
         */
        private ShowWorkBookPolicy policy = null;

        private PreviewPolicy(ShowWorkBookPolicy policy) {
            this.policy = policy;
        }

        /**
         * Removes every PrintPreview widget from each toolbar. The array is copied and each
         * toolbar manager (with its toolbar) is cloned before its first removal, so the toolbars
         * returned by the superclass keep their buttons.
         */
        public ToolBarManager[] toolbarManagers(Repository repo) {
            ToolBarManager[] tmps = super.toolbarManagers(repo);
            if (tmps != null) {// 打印预览页面中去掉打印预览按钮
                // A shallow copy: a manager is cloned into it before its toolbar is changed.
                tmps = (ToolBarManager[]) tmps.clone();

                for (int i = 0; i < tmps.length; i++) {
                    ToolBarManager tlbs = tmps[i];
                    ToolBar tlb = tlbs.getToolBar();
                    boolean hasInit = false;
                    if (tlb != null) {
                        // Widgets are scanned from last to first so that removing widget j does
                        // not shift the indexes still to be visited.
                        for (int j = tlb.getWidgetSize() - 1; j >= 0; j--) {
                            if (tlb.getWidget(j) instanceof PrintPreview) {
                                // hasInit limits cloning to one per manager, on its first
                                // PrintPreview match; managers without such a widget stay shared
                                // with the superclass array.
                                if (!hasInit) {
                                    try {
                                        tmps[i] = tlbs = (ToolBarManager) tlbs.clone();
                                    } catch (CloneNotSupportedException e) {
                                        FRContext.getLogger().error(e.getMessage(), e);
                                        // If cloning fails the error is logged and this manager is
                                        // left unchanged, while the outer loop moves on to the
                                        // next manager.
                                        break;
                                    }
                                    // The toolbar is re-read from the clone so the removals below
                                    // touch the cloned toolbar only.
                                    tlb = tlbs.getToolBar();
                                    hasInit = true;
                                }
                                tlb.removeWidget(j);
                            }
                        }
                    }
                }
            }
            return tmps;
        }

        public ResultWorkBook show(TemplateWorkBook wbTpl, Map parameterMap) {
            throw new UnsupportedOperationException();
        }

        public PageSetChain getPageSet(ResultWorkBook result) {
            throw new UnsupportedOperationException();
        }

        public String panelType() {
            return "preview";
        }

        /**
         * Delegates to the wrapped policy so the preview panel keeps the original configuration.
         */
        public JSONObject panelConfig(Repository repo) throws JSONException {
            if (policy == null) return null;

            return policy.panelConfig(repo);
        }

        public String toString() {
            return "execute4printpreview";
        }
    }

    /**
     * 打印预览内容。
     */
    public static class PrintPreviewContentReader extends PageService.PageContentReader {
        /**
         * Singleton used by PrintPreviewService.process for content requests.
         */
        private static PrintPreviewContentReader SC = new PrintPreviewContentReader();

        protected PrintPreviewContentReader() {

        }

        protected ReportPage getPage(HttpServletRequest req, ReportSessionIDInfor cr, int pageNum) {
            // Sheet mode is on when __singlesheet__ equals "TRUE" ignoring case; then pageNum
            // counts pages within one sheet.
            boolean isSingleSheet = "TRUE".equalsIgnoreCase(req.getParameter("__singlesheet__"));
            ReportPage root = null;
            if (isSingleSheet) {
                //只查看当前的sheet,那么pageNum就是当前sheet的第几页,相应从cr.getReportPage取出来的页需要换算一下.
                int reportIndex = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "reportIndex"));
                IntList pageChainList = cr.getPrintPageSetChainPageInfo();
                int sheetPageCount = 0;
                // pageChainList holds each sheet's first global page index. With [0, 3, 7] and 10
                // print pages, reportIndex 1 gives 7 - 3 = 4 pages, and reportIndex 2, the last
                // sheet, gives 10 - 7 = 3.
                if (pageChainList.size() > reportIndex + 1) {
                    sheetPageCount = pageChainList.get(reportIndex + 1) - pageChainList.get(reportIndex);
                } else {
                    sheetPageCount = cr.getPrintPageCount() - pageChainList.get(reportIndex);
                }
                // An oversized pageNum, such as Integer.MAX_VALUE from an invalid pn, is lowered
                // to sheetPageCount before the offset is added.
                if (pageNum > sheetPageCount) {
                    pageNum = sheetPageCount;
                }

                // The sheet's start offset converts the sheet-relative number to a global one,
                // e.g. pageNum 2 on reportIndex 1 of [0, 3, 7] fetches page 5.
                root = cr.getPrintPreviewReportPage(pageNum + pageChainList.get(reportIndex));

                try {
                    // The page is cloned so the sheet-relative numbering set below applies to a
                    // copy rather than to the object returned by the session; on clone failure
                    // null is returned and nothing is written.
                    root = (ReportPage) root.clone();
                } catch (CloneNotSupportedException e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                    return null;
                }
                root.setCurrentPageNumber(pageNum);
                root.setTotalPages(sheetPageCount);
            } else {
                // Without sheet mode pageNum is used as a global print-preview page index.
                root = cr.getPrintPreviewReportPage(pageNum);
            }
            return root;
        }

        protected PageCellWriter createPageCellWriter(Repository repository, int sid) {
            // Same as the base hook except the writer's third argument is true.
            return new PageCellWriter(repository, sid, true);
        }

        protected boolean isPBP(ReportSessionIDInfor cr) {
            // Block paging is always on in print preview, whatever the session policy.
            return true;
        }

        protected boolean isPageModel(ReportWebAttr webAttr) {
            return true;
        }

        protected void writeContent(Tag div, ReportPage root, PageCellWriter cellWriter, boolean isPageModel, boolean isPagePaintModel, boolean isNeedPBP, Repository repo) {
            // Unlike the base version, the div always gets contentDIV and uses the raw page height
            // with no browser extend factor, relative positioning, paint image or freeze position.
            div.cls("contentDIV").css("width", root.getWebPageWidth() + "px").css("height", root.getWebPageHeight() + "px");
            //生成容器
            new HTMLConverter(root, cellWriter, null, repo, div, true).convert();
        }
    }

}
