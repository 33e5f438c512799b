/*
 * Serves three exact ops for PDF printing. fr_pdfprint writes an HTML OBJECT element whose src is
 * the PDF export URL of the current report session. fr_checkpdfprint reports, from the genpdfprint
 * attribute of that session's info, whether its print PDF is still being generated.
 * pdf_getpdfinstallpath answers with an empty body.
 */
package com.fr.web.core.service;

import com.fr.base.core.util.TemplateUtils;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * PDF打印等服务。
 * 
 * 
 */
public class PDFPrintService extends NoSessionIDService {
	private static PDFPrintService PDFPRINT_SERVICE = new PDFPrintService();

	private PDFPrintService() {

	}

	/**
	 * 获得当前的Service
	 * 
	 * @return 当前服务
	 */
	public static PDFPrintService getInstance() {
		return PDFPRINT_SERVICE;
	}

	/**
	 * 为Op值是指定值接收
	 * 
	 * @param op
	 *            op值
	 * @return 接收返回true
	 */
	public boolean accept(String op) {
		return op.equals("pdf_getpdfinstallpath")
				|| op.equals("fr_pdfprint")
				|| op.equals("fr_checkpdfprint");
	}

	/**
	 * 处理过程
	 * 
	 * @param req
	 *            请求
	 * @param res
	 *            响应
	 * @param op
	 *            op值
	 */
	public void process(HttpServletRequest req, HttpServletResponse res,
			String op) throws Exception {
		if (op.equals("fr_pdfprint")) {
			dealWithPDFPrint(req, res);
		} else if (op.equals("pdf_getpdfinstallpath")) {
			dealWithPDFInstall(req, res);
		} else if (op.equals("fr_checkpdfprint")) {
			dealWithPDFCheck(req, res);
		}
	}

	/**
	 * 处理Adobe PDF相关服务。
	 * 
	 * @param req
	 *            请求
	 * @param res
	 *            响应
	 * 
	 */
	public static void dealWithPDFPrint(HttpServletRequest req,
			HttpServletResponse res) throws Exception {
		// Without a session ID from this check, nothing is written here.
		if (SessionDealWith.getOrGenerateSessionIDWithCheckRegister(req, res) == null) {
			return;
		}

		String htm = null;
		// ${servletURL} and ${sessionID} are filled in by TemplateUtils.render below. frandom
		// joins a random number and the current time, so each response carries a different export
		// URL.
		String url = new StringBuffer().append("${servletURL}?op=export&sessionID=${sessionID}&format=pdf&frandom=")
			.append(Math.random()).append(System.currentTimeMillis()).append("&isPDFPrint=true").append("&extype=").append(
				"ori").toString();
		// codebase=true gives a full-size element whose codebase points at the AdobeReader.exe
		// resource; otherwise the element is zero-sized.
		if ("true".equals(WebUtils.getHTTPRequestParameter(req, "codebase"))) {
			StringBuffer head = new StringBuffer().append(
					"<OBJECT ID='PDFReader' WIDTH='100%' HEIGHT='100%' CLASSID='CLSID:CA8A9780-280D-11CF-A24D-444553540000'")
					.append(" codebase=\"${servletURL}?op=resource&resource=/AdobeReader.exe\">");
			htm = new StringBuffer().append(head).append("<param name='src' value='").append(url)
				.append("'></OBJECT>").toString();
		} else {
			htm = new StringBuffer().append(
					"<OBJECT ID='PDFReader' WIDTH='0' HEIGHT='0' CLASSID='CLSID:CA8A9780-280D-11CF-A24D-444553540000'>").append("<param name='src' value='").append(url).append("'></OBJECT>").toString();
		}
		PrintWriter writer = WebUtils.createPrintWriter(res);
		writer.print(TemplateUtils.render(htm));
		writer.flush();
		writer.close();
	}

	private void dealWithPDFInstall(HttpServletRequest req,
			HttpServletResponse res) throws Exception {
		PrintWriter writer = WebUtils.createPrintWriter(res);
		// The body is empty for every request.
		writer.write("");
		writer.flush();
		writer.close();
	}

	private void dealWithPDFCheck(HttpServletRequest req,
			HttpServletResponse res) throws Exception {
		PrintWriter writer = WebUtils.createPrintWriter(res);
		ReportSessionIDInfor reportSessionInfor = (ReportSessionIDInfor) SessionDealWith
				.getSessionIDInfor(WebUtils.getHTTPRequestParameter(req,
						"sessionID"));
		// error_1 means the sessionID parameter matched no session info; gening means genpdfprint
		// is TRUE; an absent or FALSE attribute gives ok.
		if (reportSessionInfor == null) {
			writer.print("error_1");
		} else {
			Boolean isPDF = (Boolean) reportSessionInfor
					.getAttribute("genpdfprint");
			if (isPDF != null && isPDF) {
				writer.print("gening");
			} else {
				writer.print("ok");
			}
		}
		writer.flush();
		writer.close();
	}
}
