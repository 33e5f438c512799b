/*
 * Serves the applet printing requests, routing every path that begins with "fr_applet_" to one of
 * three handlers. One handler tells the client whether the print settings dialog is suppressed.
 * Another writes one paper setting per report page as a single SinglePagePrintable array, and the
 * third writes one report page chosen by index. Both page handlers build their list through
 * getPageList from the same session page set, so the indices the client receives match the pages
 * it later asks for.
 */
package com.fr.web.core.service;

import com.fr.base.file.ConfigManager;
import com.fr.log.DeclareRecordType;
import com.fr.report.LogUtils;
import com.fr.report.PageSet;
import com.fr.report.ReportPage;
import com.fr.report.SinglePagePrintable;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.Service;
import com.fr.web.core.WebUtils;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AppletPrintService implements Service {
	private static AppletPrintService APPLET_PRINT_SERVICE = null;

	private AppletPrintService() {
	}

	public static AppletPrintService getInstance() {
		if (APPLET_PRINT_SERVICE == null) {
			APPLET_PRINT_SERVICE = new AppletPrintService();
		}

		return APPLET_PRINT_SERVICE;
	}

	public boolean accept(String path) {
		return path.startsWith("fr_applet_");
	}

	public void process(HttpServletRequest req, HttpServletResponse res,
			String path, String sessionID) throws Exception {
		if (path.equals("fr_applet_getappletprintsetting")) {
			dealWithGetAppletPrintSetting(res);
		} else if (path.equals("fr_applet_print")) {
			dealAppletPrint(req, res, sessionID);
		} else if (path.indexOf("fr_applet_print_getreportpage") != -1) {
			// The page index is the text after "reportpage", whose length is 10:
			// "fr_applet_print_getreportpage3" gives "3" and so page 3. A suffix that is not a
			// number makes parseInt throw.
			String indexStr = path.substring(path.lastIndexOf("reportpage") + 10);
			dealSinglePagePrint(req, res, sessionID, Integer.parseInt(indexStr));
		}
	}

	/**
	 * 将每页的纸张设置以SinglePagePrintable的形式写给客户端
	 */
	private static void dealAppletPrint(HttpServletRequest req,
			HttpServletResponse res, String sessionID) throws Exception {
		// The content type is set before the session checks, so a missing or unknown session still
		// gets an empty octet-stream response.
		res.setContentType("application/octet-stream");

		if (sessionID == null){
			return;
		}

		ReportSessionIDInfor si = (ReportSessionIDInfor) SessionDealWith
				.getSessionIDInfor(sessionID);
		if (si == null){
			return;
		}

		// 偏移量
		si.setoffset(new SetPrinterOffsetService().getOffsetBySessionIDInfor(si));
		
		List pageList = getPageList(si);
		OutputStream out = res.getOutputStream();
		
		// One printable per page, in list order, so entry i belongs to the page that
		// dealSinglePagePrint returns for index i.
		SinglePagePrintable[] printablePageArray = new SinglePagePrintable[pageList.size()];

		for (int i = 0; i < printablePageArray.length; i++) {
			ReportPage page = (ReportPage) pageList.get(i);

			SinglePagePrintable wp = new SinglePagePrintable(page.getReportSettings().getPaperSetting());
			printablePageArray[i] = wp;
		}
		
		// All paper settings go out in one write. The print log below runs only after the stream
		// closes, so a failed write records no print.
		SinglePagePrintable.xmlizable(printablePageArray, out);

		out.flush();
		out.close();
		
		//记录打印行为日志
        LogUtils.recordPrintInfo(si.getBookPath(), si.getParameterMap4Execute4Consisent(), 
                                                                DeclareRecordType.PRINT_TYPE_APPLET, si);
	}

	/**
	 * 返回applet打印时是否不弹出打印设置对话框<br>
	 * 本质上，读ConfigManager
	 */
	public static void dealWithGetAppletPrintSetting(HttpServletResponse res)
			throws Exception {
		PrintWriter writer = WebUtils.createPrintWriter(res);
		// Negating the flag and appending "" writes "true" when the popup is turned off and
		// "false" when it should appear.
		writer.write(!ConfigManager.getInstance().isPopupAppletPrintSetting()
				+ "");
		writer.flush();
		writer.close();
	}

	/**
	 * client打印时逐页得到服务器端的报表页
	 */
	public static void dealSinglePagePrint(HttpServletRequest req,
			HttpServletResponse res, String sessionID, int pageIndex)
			throws Exception {
		if (sessionID == null){
			return;
		}
		ReportSessionIDInfor si = (ReportSessionIDInfor) SessionDealWith
				.getSessionIDInfor(sessionID);
		if (si == null){
			return;
		}

		List pageList = AppletPrintService.getPageList(si);
		OutputStream out = res.getOutputStream();
		
        // An index outside the list built above, including a negative one, makes get throw and
        // nothing is written.
        ReportPage page = (ReportPage) pageList.get(pageIndex);
        ReportPage.xmlizable(page, out);

		out.flush();
		out.close();
	}

	/**
	 * Collection stops at the first null page, so the list can be shorter than the page set. For
	 * example, with five pages and page 2 null, only pages 0 and 1 are returned.
	 */
	public static List getPageList(ReportSessionIDInfor si) {
		List pageList = new ArrayList();
		PageSet ps = si.getPrintPreviewPageSet4Traversing();
		for (int i = 0; i < ps.size(); i++) {
			ReportPage page = ps.getPage(i);

			if (page != null) {
				pageList.add(page);
			} else {
				break;
			}
		}
		return pageList;
	}
}
