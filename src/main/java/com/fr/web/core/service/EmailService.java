/*
 * Handles web actions named "email" or starting with "email_": one prints the contacts list as
 * JSON, the other exports the session's report to a cache file and mails it. Callers reach the
 * single shared instance through getInstance, and process sends each action to one of the two
 * handlers. The mail handler writes an HTML page as it goes. It picks a file suffix and an
 * exporter from the "format" parameter and writes the export into a fresh cache directory. It then
 * hands that file and the to, cc, bcc, from, subject and message parameters to the configured
 * email manager.
 */
package com.fr.web.core.service;

import com.fr.base.CodeUtils;
import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.base.StringUtils;
import com.fr.base.core.json.JSONArray;
import com.fr.base.file.CacheManager;
import com.fr.base.file.ConfigManager;
import com.fr.base.file.EmailManager;
import com.fr.log.DeclareRecordType;
import com.fr.report.LogUtils;
import com.fr.report.ResultWorkBook;
import com.fr.report.core.expand.ExpandSheetReport;
import com.fr.report.core.expand.CellInfoHolder;
import com.fr.report.io.AbstractAppExporter;
import com.fr.report.io.CSVExporter;
import com.fr.report.io.ExcelExporter;
import com.fr.report.io.PDFExporter;
import com.fr.report.io.SVGExporter;
import com.fr.report.io.TextExporter;
import com.fr.report.io.WordExporter;
import com.fr.util.Utils;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.Service;
import com.fr.web.core.WebUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 邮件相关的请求类
 *
 */
public class EmailService implements Service {

	/**
	 * The only instance, created when the class loads; the private constructor stops other code
	 * from making more.
	 */
	private static EmailService EMAIL_SERVICE = new EmailService();

	private EmailService() {

	}

	public static EmailService getInstance() {
		return EMAIL_SERVICE;
	}

	/**
	 * Accepts any action with the "email_" prefix, but process acts only on "email" and
	 * "email_getcontacts", so any other prefixed action returns with no output.
	 */
	public boolean accept(String action) {
		return action.equals("email") || action.startsWith("email_");
	}

	public void process(HttpServletRequest req, HttpServletResponse res,
			String action, String sessionID) throws Exception {
		// An empty action writes nothing to the response.
		if (StringUtils.isEmpty(action)) {
			return;
		}
		
		if ("email".equals(action)) {
			dealWithEmail(req, res, sessionID);
		} else if ("email_getcontacts".equals(action)) {
			dealWithGetContactsName(req, res);
		}
	}

	/**
	 * 读模版邮件控件时, 获取模版邮件所有联系人信息
	 * 
	 * @param req
	 *            请求
	 * @param res
	 *            响应
	 * @throws Exception
	 *             异常
	 */
	public void dealWithGetContactsName(HttpServletRequest req,
			HttpServletResponse res) throws Exception {
		PrintWriter pw = WebUtils.createPrintWriter(res);
		JSONArray contacts = new JSONArray();

		// The empty array created above is replaced by the manager's list, and that list is
		// printed as JSON text.
		contacts = ConfigManager.getInstance().getEmailManager()
				.getContactsFromTD();
		pw.print(contacts);

		pw.flush();
		pw.close();
	}

	/**
	 * 导出并发送邮件
	 * 
	 * @param req
	 *            请求
	 * @param res
	 *            响应
	 * @param sID
	 *            会话ID
	 * @throws Exception
	 *             异常
	 */
	public void dealWithEmail(HttpServletRequest req, HttpServletResponse res,
			String sID) throws Exception {
		PrintWriter pw = WebUtils
				.createPrintWriter(res);

		pw.println("<html><head>");
		pw.println("<meta http-equiv=\"Content-Type\" content=\"text/html;charset=UTF-8\">");
		pw.println(new StringBuffer().append("<title>").append(
				Inter.getLocText("Email")).append("</title>").toString());
		pw.println("</head><body>");

		// If the session is unknown, the method returns here after the page head has been written
		// and writes nothing more.
		ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith
				.getSessionIDInfor(sID);
		if (sessionIDInfor == null) {
			// 操作session超时
			return;
		}
		String exportFileSuffix = "";
		// Format names are matched without regard to case. A name outside the seven listed leaves
		// the suffix empty, so the file is named "report." and no exporter is chosen below.
		String format = WebUtils.getHTTPRequestParameter(req, "format");
		if (format.equalsIgnoreCase("PDF")) {
			exportFileSuffix = "pdf";
		} else if (format.equalsIgnoreCase("Excel")) {
			ResultWorkBook wbs = ((ReportSessionIDInfor)sessionIDInfor).getWorkBook2Show();
			// Example: in a workbook whose second report is an ExpandSheetReport, this becomes
			// true at i = 1 and the attachment gets the zip suffix. If no report matches, the
			// suffix stays xls.
			boolean hasSubAnalyCells = false;
			for(int i = 0; i < wbs.getReportCount(); i ++) {
				if(wbs.getResultReport(i) instanceof ExpandSheetReport 
						|| wbs.getResultReport(i) instanceof CellInfoHolder) {
					hasSubAnalyCells = true;
					break;
				}
			}
			
			exportFileSuffix = hasSubAnalyCells ? "zip" : "xls";
		} else if (format.equalsIgnoreCase("SVG")) {
			exportFileSuffix = "svg";
		} else if (format.equalsIgnoreCase("HTML")) {
			// HTML gets a zip suffix, but no exporter is created for it below, so this format
			// always ends in the export failure branch.
			exportFileSuffix = "zip";
		} else if (format.equalsIgnoreCase("CSV")) {
			exportFileSuffix = "csv";
		} else if (format.equalsIgnoreCase("Text")) {
			exportFileSuffix = "txt";
		} else if (format.equalsIgnoreCase("Word")) {
			exportFileSuffix = "doc";
		}

		// The separator places the file inside its own directory, named "_" followed by the
		// current milliseconds, for example "_<millis>/report.pdf".
		File tmpFile = new File(CacheManager.getInstance().getCacheDirectory(), new StringBuffer().append("_").append(System.currentTimeMillis()).append(File.separator).append("report.").append(exportFileSuffix).toString());
		int index = 0;
		// While the path exists, a new one is built from a fresh timestamp and the counter, giving
		// report_0, report_1 and so on, until an unused path is found.
		while (tmpFile.exists()) {
			tmpFile = new File(CacheManager.getInstance().getCacheDirectory(), new StringBuffer().append("_").append(System.currentTimeMillis()).append(File.separator).append("report_").append(index).append(".").append(exportFileSuffix).toString());
			index++;
		}

		// The parent directory has to exist before the stream can create the file.
		Utils.mkdirs(tmpFile.getParentFile());
		FileOutputStream fos = new FileOutputStream(tmpFile);

		// 导出文件.
		AbstractAppExporter exporter = null;
		DeclareRecordType exportType = null;
		if (format.equalsIgnoreCase("PDF")) {
			exporter = new PDFExporter();
			exportType = DeclareRecordType.EXPORT_TYPE_PDF;
		} else if (format.equalsIgnoreCase("Excel")) {
			exporter = new ExcelExporter(null);
			exportType = DeclareRecordType.EXPORT_TYPE_EXCEL_ORIGINAL;
		} else if (format.equalsIgnoreCase("SVG")) {
			exporter = new SVGExporter();
			exportType = DeclareRecordType.EXPORT_TYPE_SVG;
		} else if (format.equalsIgnoreCase("CSV")) {
			exporter = new CSVExporter();
			exportType = DeclareRecordType.EXPORT_TYPE_CSV;
		} else if (format.equalsIgnoreCase("Text")) {
			exporter = new TextExporter();
			exportType = DeclareRecordType.EXPORT_TYPE_TEXT;
		} else if (format.equalsIgnoreCase("Word")) {
			exporter = new WordExporter();
			exportType = DeclareRecordType.EXPORT_TYPE_WORD;
		}
		
		try {
			if (exporter != null) {
				// LogUtils writes the export to the stream and also records it under exportType.
				LogUtils.exportAndLogRecord(exporter, fos, sessionIDInfor, exportType);
			} else {
				// a format no exporter writes (HTML) is told as a failure
				throw new Exception("No exporter writes the format " + format + ", so nothing is mailed.");
			}
			
			// The file and its directory are only marked for removal when the JVM exits, so the
			// attachment stays on disk for the send step below.
			tmpFile.deleteOnExit();
			tmpFile.getParentFile().deleteOnExit();
		} catch (Exception e) {
			// When the export fails, the error is logged, the encoded stack trace is printed, the
			// page is closed and sending is skipped.
			FRContext.getLogger().error(e.getMessage(), e);
			pw.println("<pre>");
			pw.println(stackTraceHtml(e));
			pw.println("</pre>");
			pw.println("<br>");
			pw.println("</body></html>");
			pw.flush();
			pw.close();
			return;
		}

		// 发送邮件
		try {
			EmailManager emailManager = ConfigManager.getInstance().getEmailManager();
			// A missing manager is turned into an exception so that it reaches the page through
			// the same branch as a failed send.
			if (emailManager == null) {
				throw new Exception("Email Config needed.");
			}
			// The address and text parameters are passed exactly as read from the request, with
			// the exported file as the attachment.
			emailManager.send(
									WebUtils.getHTTPRequestParameter(req, "to"),
									WebUtils.getHTTPRequestParameter(req, "cc"),
									WebUtils.getHTTPRequestParameter(req, "bcc"),
									WebUtils.getHTTPRequestParameter(req, "from"),
									WebUtils.getHTTPRequestParameter(req,
											"subject"), WebUtils
											.getHTTPRequestParameter(req, "message"),
									tmpFile);
			pw.println("Send successfully...<br>");
		} catch (Exception e) {
			// 发送失败时输出异常信息
			FRContext.getLogger().error(e.getMessage(), e);
			pw.println("<p>");
			pw.println("<pre>");
			pw.println("Send failed...");
			pw.println(stackTraceHtml(e));
			pw.println("</pre>");
			pw.println(new StringBuffer().append("<p>ExceptionType:")
					.append(e.getClass().getName()).append("</p>").toString());
			// String.valueOf turns a null message into the text "null" before it is HTML-encoded.
			pw
					.println(new StringBuffer().append(
							"<p>ExceptionMessage:").append(CodeUtils.htmlEncode(String.valueOf(e.getMessage())))
							.append("</p>").toString());
			// Tells the user, in Chinese, to check the SMTP server, the user name and password,
			// the recipient addresses and the network.
			pw
					.println("<p>请检查邮件服务器配置，确认SMTP邮件服务器以及用户名密码和收件人地址填写正确，并确保网络畅通。</p>");
			pw.println("</body></html>");
			pw.flush();
			pw.close();

			return;
		}
		pw.println("</body></html>");
		pw.flush();
		pw.close();
	}

	/**
	 * Prints the exception's stack trace into a string and HTML-encodes it, so it can sit inside
	 * the pre block without being read as markup.
	 */
	private static String stackTraceHtml(Exception e) {
		StringWriter sw = new StringWriter();
		PrintWriter spw = new PrintWriter(sw);
		e.printStackTrace(spw);
		spw.flush();
		return CodeUtils.htmlEncode(sw.toString());
	}
}
