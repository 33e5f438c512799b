/*
 * Renders one page of a report session as HTML for paged preview, for requests whose action starts
 * with "page_". process sends "page_content" to the shared PageContentReader, whose
 * readPageContent reads the page number, fetches the page from the session and rescales it to 96
 * dpi. It then writes the page info and a div container of cells through one PrintWriter. Along
 * the way readPageContent calls the protected hooks getPage, createPageCellWriter, isPBP and
 * writeContent, in that order; subclasses override these to change the output. All writing sits
 * between FRLogManager's start and end declarations.
 */
package com.fr.web.core.service;

import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.base.core.html.Tag;
import com.fr.log.DeclareRecordType;
import com.fr.log.FRLogManager;
import com.fr.report.ReportPage;
import com.fr.report.ReportWebAttr;
import com.fr.report.core.ReportUtils;
import com.fr.report.io.ReportExportAttr;
import com.fr.util.Utils;
import com.fr.web.Repository;
import com.fr.web.RepositoryDeal;
import com.fr.web.core.HTMLConverter;
import com.fr.web.core.HTMLWriterUtils;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.Service;
import com.fr.web.core.ShowWorkBookPolicy;
import com.fr.web.core.WebUtils;
import com.fr.web.core.chwriter.PageCellWriter;

import java.awt.Image;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 分页预览相关服务
 */
public class PageService implements Service {

    /**
     * Eager singleton: the service holds no per-request fields, so one shared instance handles
     * every request.
     */
    private static PageService PAGE_SERVICE = new PageService();

    private PageService() {

    }

    public static PageService getInstance() {
        return PAGE_SERVICE;
    }

    /**
     * 返回是否接受处理请求
     *
     * @param action 命令
     * @return 接受返回true
     */
    public boolean accept(String action) {
        // Every "page_" action is accepted, but process only acts on "page_content"; any other
        // "page_" action returns without writing a response.
        return action.startsWith("page_");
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
        if ("page_content".equals(action)) {
            PageContentReader.SC.readPageContent(sessionID, req, res);
        }
    }

    /**
     * 分页预览页面。
     * <p/>
     * 分页核心都在这里了
     */
    public static class PageContentReader {
        private static PageContentReader SC = new PageContentReader();

        protected PageContentReader() {

        }

        /**
         * 分页预览时用到
         *
         * @param sessionID Session号
         * @param req       httpServletRequest
         * @param res       HttpServletResponse
         * @throws Exception if an I/O error occurs;
         */
        public void readPageContent(String sessionID, HttpServletRequest req, HttpServletResponse res) throws Exception {
            // The pn parameter gives the page index: absent gives 0, and a non-numeric or negative
            // value gives Integer.MAX_VALUE, e.g. pn=3 gives 3 while pn=-1 or pn=abc give
            // Integer.MAX_VALUE. The assignment inside the condition stores the value before the
            // negative test.
            int pageNum = 0;
            String pageParameter = WebUtils.getHTTPRequestParameter(req, "pn");
            if (pageParameter != null) {
                Number num = Utils.string2Number(pageParameter);
                if (num == null || (pageNum = num.intValue()) < 0)
                    pageNum = Integer.MAX_VALUE;
            }

            ReportSessionIDInfor cr = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
            // sessionid 无效
            if (cr == null) {
                return;
            }

            // getPage is a subclass hook; when it yields null the request ends with nothing
            // written.
            ReportPage root = getPage(req, cr, pageNum);
            if (root == null) return;

            //页面提交至浏览器时,是在96dpi的分辨率下,若不是,则需要转化.
            root = root.deriveResolution(96);

            // Matched by declareWebWriteEnd in the finally block, so the end is declared even when
            // writing throws; exceptions are rethrown packed by createLogPackedException.
            FRLogManager.declareWebWriteStart(cr.getBookPath(), cr.getParameterMap4Execute4Consisent(), DeclareRecordType.WEB_WRITE_TYPE_PAGE);
            try {

                PrintWriter jo = WebUtils.createPrintWriter(res);
                // Page information goes out first, ahead of the HTML container written below.
                root.writeBSPageInfor(jo);


                // 分页预览时候，提供页面容器。
                Tag div = new Tag("div").cls("pageContentDIV");

                // The repository is built at 96 to match the resolution the page was just derived
                // to.
                Repository repo = new RepositoryDeal(req, cr, 96);
                FRContext.getLogger().info(Inter.getLocText("INFO-Start_Converting_ReportPage_To_Html"));//系统提示:开始将REPORTPAGE转换成HTML格式
                long t1 = System.currentTimeMillis();

                // 只有执行报表才有分块
                boolean isNeedPBP = isPBP(cr);

                // Hook with sid 0: the base reader passes false as the writer's third argument,
                // the print preview reader passes true.
                PageCellWriter cellWriter = createPageCellWriter(repo, 0);
                // Heavy TD output is switched on only when the browser asks for it and the book's
                // HTML export attributes enable it; a missing export or HTML export attribute
                // leaves the writer non-heavy.
                if (repo.getBrowser().shouldConsiderHeavyTD()) {
                    ReportExportAttr export = cr.getContextBook().getReportExportAttr();
                    if (export != null && export.getHtmlExportAttr() != null && export.getHtmlExportAttr().isTDHeavy()) {
                        cellWriter.setHeavy(true);
                    }
                }

                // 是否是页模式
                ReportWebAttr webAttr = cr.getContextBook().getReportWebAttr();
                boolean isPageModel = ReportUtils.isWebPageModel(webAttr);
                boolean isPagePaintModel = ReportUtils.isWebPagePaintModel(webAttr);
                // A frozen write column/row forces isPageModel off, which also drops the
                // contentDIV class in writeContent and the center wrapper below.
                ColumnRow freezeColumnRow = root.getReportSettings() == null ? null : root.getReportSettings().getWriteFrozenColumnRow();
                if (freezeColumnRow != null) {
                    isPageModel = false;
                }


                writeContent(div, root, cellWriter, isPageModel, isPagePaintModel, isNeedPBP, repo);

                // 需要时用center包裹页面容器
                if (isNeedPBP && isPageModel && repo.getBrowser().shouldWrapCenter()) {
                    // The center wrapper is used only when block paging, page model and the
                    // browser's shouldWrapCenter all hold.
                    Tag centerDIV = new Tag("center");
                    centerDIV.sub(div);
                    centerDIV.writeHtml(jo);
                } else {
                    div.writeHtml(jo);
                }
                // The registration div is appended after the page container and before the writer
                // is flushed and closed.
                SessionDealWith.writeRegistrationDiv(req, jo);

                jo.flush();
                jo.close();

                // Elapsed time covers cell writer creation through closing the output, e.g.
                // t1=1000 and t2=1120 log 120 milliseconds.
                long t2 = System.currentTimeMillis();

                FRContext.getLogger().info(new StringBuffer().append(Inter.getLocText("INFO-End_Converting_ReportPage_To_Html"))//系统提示:转换REPORTPAGE为HTML格式结束
                        .append("\t").append(Inter.getLocText("INFO-Time_Taken"))//运行时间
                        .append(t2 - t1).append(Inter.getLocText("Milliseconds"))
                        .toString());

            } catch (Exception e) {
                throw FRLogManager.createLogPackedException(e);
            } finally {
                FRLogManager.declareWebWriteEnd();
            }
        }

        /**
         * Overridable so a subclass can change the writer's third constructor flag.
         */
        protected PageCellWriter createPageCellWriter(Repository repo, int sid) {
            return new PageCellWriter(repo, sid, false);
        }

        /**
         * Only a Policy4PageNoPBP policy turns block paging off; any other policy, including null,
         * counts as paged.
         */
        protected boolean isPBP(ReportSessionIDInfor cr) {
            return !(cr.getPolicy() instanceof ShowWorkBookPolicy.Policy4PageNoPBP);
        }

        /**
         * The base version ignores the request and asks the session for the page at pageNum as
         * given.
         */
        protected ReportPage getPage(HttpServletRequest req, ReportSessionIDInfor cr, int pageNum) {
            return cr.getReportPage(pageNum);
        }

        protected void writeContent(Tag div, ReportPage root, PageCellWriter cellWriter, boolean isPageModel, boolean isPagePaintModel, boolean isNeedPBP, Repository repo) {
            // Width is the page's web width; height is the page's web height times the browser's
            // div extend factor, e.g. height 500 with factor 2 gives 1000.
            div.css("width", root.getWebPageWidth() + "px").css("height", repo.getBrowser().getDivExtend() * root.getWebPageHeight() + "px");

            //浏览器需要时补充相对定位
            if (repo.getBrowser().shouldRelativePosition4ZoomCSS()) {
                div.css("position", "relative");
            }

            //分块的页模式下加入该样式
            if (isNeedPBP && isPageModel) {
                div.cls("contentDIV");
            }

            // In paint model the whole page is drawn to an image used as the div background, and
            // the div height is reset to the image height; otherwise HTMLConverter fills the div
            // with cells.
            if (isPagePaintModel) {
                Image image = root.toImage(false);

                div.css("background-repeat", "no-repeat").css("height", image.getHeight(null) + "px");
                HTMLWriterUtils.writeTagBackground(div, image, repo);
            } else {
                ColumnRow freezeCR = null;

                // Freeze position comes from the page attributes and stays null when the page has
                // none.
                if (root.getReportPageAttr() != null) {
                    freezeCR = root.getReportPageAttr().getFreezeColumnRow();
                }

                //生成容器
                new HTMLConverter(root, cellWriter, freezeCR, repo, div, true).convert();
            }
        }
    }
}
