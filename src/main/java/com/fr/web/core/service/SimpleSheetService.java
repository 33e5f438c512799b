/*
 * Renders the first report of a session as an editable form page. The sheet is converted into
 * cells inside a "formContentDIV" div, with the report's frozen column/row applied when set. The
 * div is wrapped in a center tag for browsers that need it, and a form tag named after the report
 * is appended. The template head is written first, then the body, then the closing tags.
 */
package com.fr.web.core.service;

import com.fr.base.ColumnRow;
import com.fr.base.core.html.Tag;
import com.fr.base.core.util.TemplateUtils;
import com.fr.report.ResultReport;
import com.fr.report.SheetPage;
import com.fr.web.Repository;
import com.fr.web.RepositoryDeal;
import com.fr.web.core.HTMLConverter;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.WebUtils;
import com.fr.web.core.chwriter.FormCellWriter;

import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SimpleSheetService {

	public static void dealWithSimpleSheet(ReportSessionIDInfor sessionIDInfo,
			HttpServletRequest req, HttpServletResponse res, Map htmlMap) throws Exception {
		// Only the report at index 0 is rendered.
		int reportIndex = 0;
		ResultReport report = sessionIDInfo.getReport2Show(reportIndex);
		
		SheetPage r2w = new SheetPage(report);
		
		ColumnRow cr = null;
		if(report.getReportSettings() != null){
			if(report.getReportSettings().getWriteFrozenColumnRow() != null) {
				cr = report.getReportSettings().getWriteFrozenColumnRow();
			}
		}
		
		Tag bodyTag = new Tag("div").cls("formContentDIV");
		
        Repository repo = new RepositoryDeal(req, sessionIDInfo, 96);
		FormCellWriter cw = new FormCellWriter(repo, reportIndex);
		
		// convert fills bodyTag, so it must run before the tag is wrapped or written.
		HTMLConverter hc = new HTMLConverter(r2w, cw, cr, repo, bodyTag, true);
		hc.convert();
		
		if(repo.getBrowser().shouldWrapCenter()){
			bodyTag = new Tag("center").sub(bodyTag);
		}
		
		Tag formTag = new Tag("form").attr("name", "form-" + sessionIDInfo.getReportName(reportIndex)).cls("form-submit");
		bodyTag.sub(formTag);
				
		PrintWriter writer = WebUtils.createPrintWriter(res);
		
		// The template supplies the page start; the body and the closing tags are written after it
		// by hand.
		TemplateUtils.dealWithTemplate("/com/fr/web/core/simple_sheet.html", writer, htmlMap);

		bodyTag.writeHtml(writer);
		
		writer.println("</body>");
		writer.println("</html>");

		writer.flush();
		writer.close();
	}

}
