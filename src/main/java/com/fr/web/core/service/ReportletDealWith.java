/*
 * Routes a reportlet request once a session id has been made and registered. Without one, it
 * returns silently. Otherwise the request is sent to the JMeter handler, PDF printing, export, or
 * page HTML rendering, judged by its parameters. Page rendering sets no-cache headers, builds an
 * edit or page context, and then fills the edit template, the simple sheet or the page template.
 * Embedded reportlets go straight to page rendering, and their browser type check depends on a
 * Policy4Page policy.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.base.StringUtils;
import com.fr.web.Browser;
import com.fr.web.EmbeddedTplReportlet;
import com.fr.web.Weblet;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.ShowWorkBookPolicy;
import com.fr.web.core.WebUtils;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ReportletDealWith {

	private ReportletDealWith() {
		
	}
	
	public static void dealWithReportlet(HttpServletRequest request, HttpServletResponse response, 
										Weblet reportlet) throws Exception {
		String tid = SessionDealWith.generateSessionID(request, response, reportlet);
		if(tid == null) {
			return;
		}
		if (!SessionDealWith.hasSessionID(tid)) {
			return;
		}
		// Only the presence of __isjmeter__ matters, not its value.
		if(request.getParameter("__isjmeter__") != null){
			JMeterService.dealWithJMeter(tid, request, response);
			return;
		}
		// Any format value other than "pdfprint" goes to export, whatever that value is.
		if (WebUtils.getHTTPRequestParameter(request, "format") != null) {
			if(WebUtils.getHTTPRequestParameter(request, "format").equals("pdfprint")) {
				PDFPrintService.dealWithPDFPrint(request, response);
				return;
			}
			// Embedding is on only when __embed__ is exactly "true".
			ExportService.dealWithExport(request, response, tid, "true".equals(WebUtils.getHTTPRequestParameter(request, "__embed__")));
			return;
		}
		
		String op = WebUtils.getHTTPRequestParameter(request, "op");
		// "edit" picks the edit template and "simplesheet" the simple sheet. A blank op or "page"
		// turns on the HTML type check, and any other op renders the page template without it.
		dealWithPageHtml(request, response, "edit".equals(op), "simplesheet".equals(op), tid, StringUtils.isBlank(op) || "page".equals(op));
	}
	
	public static void dealWithEmbeddedReportlet(HttpServletRequest request, HttpServletResponse response, 
		EmbeddedTplReportlet reportlet) throws Exception {
		String tid = SessionDealWith.generateSessionID(request, response, reportlet);
		if(tid == null) {
			return;
		}
		if (!SessionDealWith.hasSessionID(tid)) {
			return;
		}
		dealWithPageHtml(request, response, false, false, tid, reportlet.getPolicy() instanceof ShowWorkBookPolicy.Policy4Page);
	}
	
    private static void dealWithPageHtml(HttpServletRequest request, HttpServletResponse response, boolean isEdit, boolean isSimpleSheet, String tid, boolean checkHtmlType) //NOPMD
	throws Exception{
		
		// The session can vanish between the id check and this lookup, so null ends the request
		// with no output.
		ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor)SessionDealWith.getSessionIDInfor(tid);
		if (sessionIDInfor == null) {
			return;
		}
		Map context = null;
		// Edit mode needs its own context builder, since the edit template expects different keys
		// from the page templates.
		if(isEdit) {
			context = WebUtils.context4EditTpl(request, sessionIDInfor);
		} else {
			context = WebUtils.context4PageTpl(request, sessionIDInfor);
		}
        response.setHeader("Pragma","No-cache");
        response.setHeader("Cache-Control","no-cache, no-store");
        // A negative Expires date marks the page as already expired.
        response.setDateHeader("Expires", -10);
        
		// Rendering errors are logged and swallowed, so callers see a normal return with possibly
		// partial output.
		try {
			if(isEdit) {
				WebUtils.dealWithTemplate("/com/fr/web/core/edit.html", response, context);
			} else if(isSimpleSheet){
				SimpleSheetService.dealWithSimpleSheet(sessionIDInfor, request, response, context);
			} else {
			    dealWithPageTemplate(request, response, context, checkHtmlType);
			}
		} catch (Exception ex) {
			FRContext.getLogger().error(ex.getMessage(), ex);
		}			
	}

	public static void dealWithPageTemplate(HttpServletRequest request, HttpServletResponse response, Map context, boolean checkHtmlType) throws Exception{
		// Browsers that need the type check get the "2" template. A page and its debug variant
		// ("__isdebug__") share one template: only the JMeter page fills its body_content.
		if(checkHtmlType && Browser.resolve(request).shouldCheckHTMLType()) {// 偏向性检查
		    if(request.getParameter("__isdebug__") != null) {
		        WebUtils.dealWithTemplate("/com/fr/web/core/page_debug2.html", response, context);
		    } else {
		        WebUtils.dealWithTemplate("/com/fr/web/core/page_debug2.html", response, context);
		    }
		} else {
			if(request.getParameter("__isdebug__") != null) {
		        WebUtils.dealWithTemplate("/com/fr/web/core/page_debug.html", response, context);
		    } else {
		        WebUtils.dealWithTemplate("/com/fr/web/core/page_debug.html", response, context);
		    }
		}
	}
	
}
