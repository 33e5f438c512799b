/*
 * Renders one page of a session's report to HTML at 96 dpi and embeds it in the debug page
 * template for stress testing, logging the time taken. It reads the page number, looks up the
 * session and page, clears the session's image and chart map, and converts the page through
 * HTMLConverter into a div. It then optionally wraps the div in a center tag and fills the
 * template with it.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.base.core.html.Tag;
import com.fr.report.ReportPage;
import com.fr.report.io.ReportExportAttr;
import com.fr.web.Repository;
import com.fr.web.RepositoryDeal;
import com.fr.web.core.HTMLConverter;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.WebUtils;
import com.fr.web.core.chwriter.PageCellWriter;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * JMeter压力测试服务
 */
public class JMeterService {

    public static void dealWithJMeter(String sessionID, HttpServletRequest request, HttpServletResponse response) throws Exception {
        FRContext.getLogger().info("Start convert reportpage to HTML tag for JMeter.....");
        long startTime = System.currentTimeMillis();
        // The page defaults to 1 when "pn" is absent, and zero or negative values are raised to 1;
        // a non-numeric value throws.
        int pageNumber = 1;
        String p_n = WebUtils.getHTTPRequestParameter(request, "pn");
        if (p_n != null) {
            pageNumber = Integer.parseInt(p_n);
        }
        if (pageNumber <= 0) {
            pageNumber = 1;
        }

        ReportSessionIDInfor reportSessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
        // An unknown session or page returns without writing a response or the finish log line.
        if (reportSessionIDInfor == null) {
            return;
        }
        ReportPage rp = reportSessionIDInfor.getReportPage(pageNumber);
        if (rp == null) {
            return;
        }
        // Rescales the page to 96, matching the 96 resolution given to the repository below.
        rp = rp.deriveResolution(96);
        
        reportSessionIDInfor.clearImagesAndChartMap();
        
        Tag _table_ = new Tag("div");
        Repository repo = new RepositoryDeal(request, reportSessionIDInfor, 96);
        PageCellWriter writer = new PageCellWriter(repo, 0, false);
	    // Heavy cell output is enabled only when the browser asks for it and the workbook's export
	    // attributes, each checked for null, set the TD-heavy flag.
	    if(repo.getBrowser().shouldConsiderHeavyTD()){
            ReportExportAttr attr = reportSessionIDInfor.getContextBook().getReportExportAttr();
            boolean isHeavy = attr != null && attr.getHtmlExportAttr() != null && attr.getHtmlExportAttr().isTDHeavy();
            if (isHeavy) {
                writer.setHeavy(true);
            }
	    }
        new HTMLConverter(rp, writer, null, repo, _table_, true).convert();
        if(repo.getBrowser().shouldWrapCenter()) {
            _table_ = new Tag("center").sub(_table_);
        }

        Map context = WebUtils.context4PageTpl(request, reportSessionIDInfor);
        // The rendered markup is handed to the template under the key "body_content".
        context.put("body_content", _table_.toHtml());

        WebUtils.dealWithTemplate("/com/fr/web/core/page_debug.html", response, context);

        long endTime = System.currentTimeMillis();
        FRContext.getLogger().info("Finish convert reportpage to HTML tag for JMeter. It takes " + (endTime - startTime) + "ms");
	}
}
