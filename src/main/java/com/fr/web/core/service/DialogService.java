/*
 * Handles web requests whose op starts with "dialog_" for one report session: it looks up the
 * session, then sends each op to a handler that renders a page-setup, server-print, email or
 * Acrobat Reader dialog, or applies what the dialog submitted. Page setup is a round trip:
 * createPageParameterMap turns the report's paper setting into millimetre or inch strings for an
 * embedded form, and dealWithPageSetup parses the form's JSON back into a new PaperSetting using
 * the same locale rule. Server printing builds a PageSet from the session's print-preview pages
 * and answers true or false. One shared instance serves every request, and handlers keep request
 * data in local maps only.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.base.StringUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.json.JSONObject;
import com.fr.base.core.list.IntList;
import com.fr.base.core.util.TemplateUtils;
import com.fr.base.file.ConfigManager;
import com.fr.base.file.EmailManager;
import com.fr.base.print.PrintUtils;
import com.fr.base.unit.INCH;
import com.fr.base.unit.MM;
import com.fr.base.unit.UNIT;
import com.fr.report.ArrayPageSet;
import com.fr.report.Margin;
import com.fr.report.PageSet;
import com.fr.report.PaperSetting;
import com.fr.report.PaperSize;
import com.fr.report.ReportConstants;
import com.fr.report.ReportPage;
import com.fr.report.ReportSettings;
import com.fr.util.Utils;
import com.fr.web.cache.WebletFactory;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.Service;
import com.fr.web.core.ShowWorkBookPolicy;
import com.fr.web.core.WebUtils;

import java.awt.print.PrinterException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class must be thread save.
 */
public class DialogService implements Service {
	
	/**
	 * The single instance returned by getInstance; the private constructor stops other classes
	 * from creating more.
	 */
	private static DialogService DIALOG_SERVICE = new DialogService();
	
	private DialogService() {
	}

	/**
	 * 得到类DialogService的一个实例.
	 * @return 类DialogService的一个实例
	 */
	public static DialogService getInstance() {
		return DIALOG_SERVICE;
	}

	/**
	 * 判断是否接受这个OP名
	 * @param op OP名
	 * @return 如果接受该OP名,true
	 */
	public boolean accept(String op) {
		// This prefix check is case-sensitive, while process matches full op names ignoring case,
		// so an op such as "DIALOG_parameters" is never accepted.
		return op.startsWith("dialog_");
	}

	/**
	 * 处理.
	 * @param request 请求
	 * @param response 响应
	 * @param op OP名
	 * @param sessionID 报表会话ID
	 * @throws Exception
	 */
	public void process(HttpServletRequest request,
			HttpServletResponse response, String op, String sessionID)
			throws Exception {

		// A null result means the session ID is unknown or expired; the error page is written and
		// no op is handled.
		ReportSessionIDInfor reportSessionIDInfor = (ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID);
		if (reportSessionIDInfor == null) {
			ErrorHandlerHelper.getErrorHandler().error(request, response,
					"SessionID: \"" + sessionID + "\" time out.");
			return;
		} 

		// Only the print-server and Acrobat Reader handlers use this map; the other ops build
		// their own.
		Map dataModel = new HashMap();

		// An accepted op that matches none of these names falls through and writes no response.
		if ("dialog_readPageSetupDialog".equalsIgnoreCase(op)) {
			readPageSetup0(sessionID, reportSessionIDInfor, request, response);
		} else if ("dialog_readPageSetupTpl".equalsIgnoreCase(op)) {
			readPageSetupTpl(reportSessionIDInfor, request, response);
		} else if ("dialog_changePageSetup".equalsIgnoreCase(op)) {
			dealWithPageSetup(reportSessionIDInfor, request);
		} else if ("dialog_readPrintServerDialog".equalsIgnoreCase(op)) {
			readPrintServerDialog(dataModel, reportSessionIDInfor, request, response);
		} else if ("dialog_submitPrintServerDialog".equalsIgnoreCase(op)) {
			submitPrintServerDialog(reportSessionIDInfor, request, response);
		}  else if ("dialog_readEmailDialog".equalsIgnoreCase(op)) {
			// no action for this op
		} else if ("dialog_writeEmailDialog".equalsIgnoreCase(op)) {
			writeEmailDialog(reportSessionIDInfor, request, response);
		} else if ("dialog_acrobatReaderDialog".equalsIgnoreCase(op)) {
			readAcrobatReaderDialog(dataModel, response);
		} else if ("dialog_parameters".equalsIgnoreCase(op)) {
			// Applies the request's parameters to the session, then drops both cached page sets so
			// the next view or print is paginated with the new values.
			reportSessionIDInfor.applySessionIDInforParameters(request);
			reportSessionIDInfor.clearPageSet();
			reportSessionIDInfor.clearPrintPreviewPageSet();
		}
	}

	private static void readPrintServerDialog(Map dataModel, ReportSessionIDInfor reportSessionIDInfor, 
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Builds an HTML select of the server's printers with the first one preselected; names
		// {"A","B"} give <option value='A' selected >A</option><option value='B'>B</option> inside
		// the select.
		String[] serverPrinterNames = reportSessionIDInfor.getServerPrinterNames();

		StringBuffer comPrinterList = new StringBuffer();
        
        comPrinterList.append("<select name='serverPrinter' style='width:360px'>");
        for (int i = 0; i < serverPrinterNames.length; i++) {
        	String spn = serverPrinterNames[i]; 
        	String selected = "";
        	if (i == 0) {
        		selected = " selected ";
        	}
        	comPrinterList.append("<option value='").append(spn).append('\'').append(selected).append('>').append(spn);
        	comPrinterList.append("</option>");
        }
        comPrinterList.append("</select>");
        
        dataModel.put("PrinterServerNameList", comPrinterList);
        
        String pn = WebUtils.getHTTPRequestParameter(request, "pn");
        // pageIndex reaches the template only when the caller sent pn.
        if (pn != null) {
        	dataModel.put("pageIndex", pn); 
        }
        
		WebUtils.dealWithTemplate("/com/fr/web/core/dialog/printServer.html", response, dataModel);	
	}
	
	private static void submitPrintServerDialog(ReportSessionIDInfor reportSessionIDInfor, 
			HttpServletRequest request, HttpServletResponse response) throws Exception {		
		// The range parameter picks the pages: "all" takes the whole print-preview set, "current"
		// wraps the one page at pageIndex, and "specify" takes a comma-separated list; any other
		// value leaves pageSet null.
		PageSet pageSet = null;
		String rangeType = WebUtils.getHTTPRequestParameter(request, "range");
		if (rangeType.equals("all")) {
			pageSet = reportSessionIDInfor.getPrintPreviewPageSet4Traversing();
		} else if (rangeType.equals("current")) {
			int pageIndex = Integer.parseInt(WebUtils.getHTTPRequestParameter(request, "pageIndex"));
			ReportPage reportPage = reportSessionIDInfor.getPrintPreviewReportPage(pageIndex);
			pageSet = new ArrayPageSet(new ReportPage[] { reportPage }, false);
		} else if (rangeType.equals("specify")) {
			String specify = WebUtils.getHTTPRequestParameter(request, "specify");
			List pageList = new ArrayList();
			// Sorting before removeEqual puts repeats next to each other, so "3,1,3" becomes 1,3
			// and each page is printed once in ascending order.
			IntList specifiedPages = IntList.toIntListDecimal(specify, ',');
			specifiedPages.sort(); // 排序
			specifiedPages.removeEqual(); // 去掉相等的...
			for (int i = 0; i < specifiedPages.size(); i++) {
				ReportPage rp = reportSessionIDInfor.getPrintPreviewReportPage(specifiedPages.get(i));
				pageList.add(rp);
			}
			pageSet = new ArrayPageSet((ReportPage[]) pageList.toArray(new ReportPage[pageList.size()]), false);
		}
		PrintWriter printWriter = WebUtils.createPrintWriter(response);
		try {
			String specifyPrinter = WebUtils.getHTTPRequestParameter(request, "serverPrinter");
			// A missing or blank printer name passes null to PrintUtils.print instead of a name.
			if (StringUtils.isNotBlank(specifyPrinter)) {
				PrintUtils.print(pageSet, false, specifyPrinter);
			} else {
				PrintUtils.print(pageSet, false, null);
			}
			// The response body is the plain text "true" or "false"; only a PrinterException
			// produces false, and other exceptions propagate out of process.
			printWriter.print(true);
		} catch (PrinterException e) {
			e.printStackTrace();
			printWriter.print(false);
		}
		printWriter.flush();
		printWriter.close();	
	}
	
	private static void readPageSetup0(String sessionID,
			ReportSessionIDInfor reportSessionIDInfor,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		Map context = new HashMap();
		// A missing or non-numeric reportIndex makes parseInt throw before the template is
		// rendered.
		int reportIndex = Integer.parseInt(WebUtils
				.getHTTPRequestParameter(request,
						"reportIndex"));

		context.put("sessionID", sessionID);
		context.put("reportIndex", new Integer(reportIndex));

		WebUtils.dealWithTemplate(
				"/com/fr/web/core/dialog/pageSetup.html", response,
				context);
	}

	private static void readPageSetupTpl(ReportSessionIDInfor reportSessionIDInfor,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		// Renders pageSetup.cpt as an embedded form whose parameters describe the current paper
		// setting of the chosen report.
		ReportletDealWith.dealWithEmbeddedReportlet(
				request,
				response,
				WebletFactory
						.createEmbeddedReportlet(
								"/com/fr/web/core/dialog/pageSetup.cpt",
								new ShowWorkBookPolicy.Policy4Form(),
								createPageParameterMap(reportSessionIDInfor, request,
										response)));
	}

	/**
	 * Falls back to the shared default settings when the report has none; if no paper setting is
	 * found, an empty map is returned, without even reportIndex.
	 */
	private static Map createPageParameterMap(ReportSessionIDInfor reportSessionIDInfor, 
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		Map paramAsMap = new HashMap();
		int reportIndex = Integer.parseInt(WebUtils
				.getHTTPRequestParameter(request,
						"reportIndex"));
		ReportSettings reportOption = reportSessionIDInfor
				.getReport2Show(reportIndex).getReportSettings();
		if (reportOption == null) {
			reportOption = ReportSettings.DEFAULTSETTINGS;
		}

		PaperSetting paperSetting = reportOption.getPaperSetting();
		if (paperSetting == null) {
			return paramAsMap;
		}

		paramAsMap.put("reportIndex", new Integer(reportIndex));

		// Orientation 0 means portrait and any other value landscape, matching dealWithPageSetup,
		// which stores 0 for portrait and 1 otherwise.
		int orientation = paperSetting.getOrientation();
		paramAsMap.put("portrait",
				new Boolean(orientation == 0));
		paramAsMap.put("landscape",
				new Boolean(orientation != 0));

		Locale locale = FRContext.getLocale();
		PaperSize paperSize = paperSetting.getPaperSize();
		
		// p starts at 1 (custom size) and becomes 0 when the paper size equals the size in column
		// 1 of a PaperSizeNameSizeArray row; that row's name in column 0 becomes the paperSize
		// value.
		int p = 1;
		for (int i = 0; i < ReportConstants.PaperSizeNameSizeArray.length; i++) {
			Object currentPS[] = ReportConstants.PaperSizeNameSizeArray[i];
			if (ComparatorUtils.equals(paperSize, currentPS[1])) {
				paramAsMap.put("paperSize", (String) currentPS[0]);
				p = 0;
				break;
			}
		}
		
		// The China locale shows millimetres to two decimals, any other locale inches to three;
		// width and height are filled even for a predefined size, so the custom fields are
		// prefilled.
		if (ComparatorUtils.equals(Locale.CHINA, locale)) {// 中文地区
			paramAsMap.put("user_width", Utils.convertNumberStringToString(new Float(paperSize.getWidth().toMMValue4Scale2())));
			paramAsMap.put("user_height", Utils.convertNumberStringToString(new Float(paperSize.getHeight().toMMValue4Scale2())));
		} else {
			paramAsMap.put("user_width", Utils.convertNumberStringToString(new Float(paperSize.getWidth().toINCHValue4Scale3())));
			paramAsMap.put("user_height", Utils.convertNumberStringToString(new Float(paperSize.getHeight().toINCHValue4Scale3())));
		}

		// Exactly one of these two flags is true, telling the form which radio choice to select.
		paramAsMap.put("predefined", new Boolean(p == 0));
		paramAsMap.put("customed", new Boolean(p == 1));

		Margin margin = paperSetting.getMargin();
		UNIT marginLeft = margin.getLeft();
		UNIT marginTop = margin.getTop();
		UNIT marginRight = margin.getRight();
		UNIT marginBottom = margin.getBottom();

		// Margins use the same locale rule, and dealWithPageSetup reads them back under the same
		// rule, so the numbers keep one unit on both trips.
		if (ComparatorUtils.equals(Locale.CHINA, locale)) {// 中文地区
			paramAsMap.put("margin_top", Utils.convertNumberStringToString(new Float(marginTop.toMMValue4Scale2())));
			paramAsMap.put("margin_left", Utils.convertNumberStringToString(new Float(marginLeft.toMMValue4Scale2())));
			paramAsMap.put("margin_bottom", Utils.convertNumberStringToString(new Float(marginBottom.toMMValue4Scale2())));
			paramAsMap.put("margin_right", Utils.convertNumberStringToString(new Float(marginRight.toMMValue4Scale2())));
		} else {
			paramAsMap.put("margin_top", Utils.convertNumberStringToString(new Float(marginTop.toINCHValue4Scale3())));
			paramAsMap.put("margin_left", Utils.convertNumberStringToString(new Float(marginLeft.toINCHValue4Scale3())));
			paramAsMap.put("margin_bottom", Utils.convertNumberStringToString(new Float(marginBottom.toINCHValue4Scale3())));
			paramAsMap.put("margin_right", Utils.convertNumberStringToString(new Float(marginRight.toINCHValue4Scale3())));
		}

		return paramAsMap;
	}

	/**
	 * Rebuilds the paper setting from the form's JSON in __parameters__, which carries portrait,
	 * predefined, paperSize or user_width and user_height, and the four margin_ keys.
	 */
	private static void dealWithPageSetup(ReportSessionIDInfor reportSessionIDInfor, HttpServletRequest request)
			throws Exception {

		Locale locale = FRContext.getLocale();
		String p = WebUtils.getHTTPRequestParameter(request,
				"__parameters__");
		JSONObject jso = new JSONObject(p);

		int reportIndex = Integer.parseInt(WebUtils
				.getHTTPRequestParameter(request,
						"reportIndex"));

		PaperSetting paperSetting = new PaperSetting();
		paperSetting.setOrientation(jso.getBoolean("portrait") ? 0
				: 1);
		boolean preDefined = jso.getBoolean("predefined");

		// The name is matched against column 0 of the size table; if nothing matches, setPaperSize
		// is never called and the new PaperSetting keeps its own paper size.
		if (preDefined) {
			String psName = jso.getString("paperSize");
			for (int i = 0; i < ReportConstants.PaperSizeNameSizeArray.length; i++) {
				Object currentPS[] = ReportConstants.PaperSizeNameSizeArray[i];
				if (ComparatorUtils.equals(psName, currentPS[0])) {
					paperSetting.setPaperSize(((PaperSize) currentPS[1]));
					break;
				}
			}
		} else {
			float psW = jso.getFloat("user_width");
			float psH = jso.getFloat("user_height");
			PaperSize ps = new PaperSize();
			// Custom sizes are read in the locale's unit: user_width 210 becomes new MM(210) under
			// the China locale, and 8.27 becomes new INCH(8.27) elsewhere.
			if (ComparatorUtils.equals(Locale.CHINA, locale)) {// 中文地区
				ps.setWidth(new MM(psW));
				ps.setHeight(new MM(psH));
			} else {
				ps.setWidth(new INCH(psW));
				ps.setHeight(new INCH(psH));
			}

			paperSetting.setPaperSize(ps);
		}
		float top = jso.getFloat("margin_top");
		float left = jso.getFloat("margin_left");
		float bottom = jso.getFloat("margin_bottom");
		float right = jso.getFloat("margin_right");

		Margin margin = new Margin();
		if (ComparatorUtils.equals(Locale.CHINA, locale)) {// 中文地区
			margin.setTop(new MM(top));
			margin.setLeft(new MM(left));
			margin.setBottom(new MM(bottom));
			margin.setRight(new MM(right));
		} else {
			margin.setTop(new INCH(top));
			margin.setLeft(new INCH(left));
			margin.setBottom(new INCH(bottom));
			margin.setRight(new INCH(right));
		}

		paperSetting.setMargin(margin);
		//don't clear DataReportPageChunk

		ReportSettings reportOption = reportSessionIDInfor
				.getReport2Show(reportIndex).getReportSettings();
		if (reportOption == null) {
			// the report gets settings of its own; the shared defaults stay as they are
			reportOption = new ReportSettings();
			reportSessionIDInfor.getReport2Show(reportIndex).setReportSettings(reportOption);
		}
		// Dropping the cached print-preview pages makes the next print preview or server print
		// paginate with the new paper setting.
		reportSessionIDInfor.clearPrintPreviewPageSet();
		reportOption.setPaperSetting(paperSetting);
	}
	
	/**
	 * The sender address and the contacts table, name column and address column are added only
	 * when an email manager is configured; the session's own ID goes in as parentSessionID, and
	 * email.cpt is rendered as an embedded form.
	 */
	private static void writeEmailDialog(ReportSessionIDInfor reportSessionIDInfor, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		Map map = new HashMap();

		EmailManager emailManager = ConfigManager.getInstance().getEmailManager();
		if (emailManager != null) {
			map.put("fromAddress", emailManager.getFromEmailAddress());
		}
		map.put("parentSessionID", reportSessionIDInfor.getSessionID());
		
		if (emailManager != null) {
			map.put("tableDataName", ConfigManager.getInstance().getEmailManager().getContactsTableDataName());
			map.put("nameCol", ConfigManager.getInstance().getEmailManager().getContactsNameCol());
			map.put("addressCol", ConfigManager.getInstance().getEmailManager().getContactsAddressCol());
		}
		
		ReportletDealWith.dealWithEmbeddedReportlet(
				request,
				response,
				WebletFactory.createEmbeddedReportlet("/com/fr/web/core/dialog/email.cpt",
						new ShowWorkBookPolicy.Policy4Form(), map));

	}
	

	/**
	 * Writes the loadAcrobatReader.html template through a UTF8 writer using the empty map from
	 * process, then flushes and closes the writer.
	 */
	private static void readAcrobatReaderDialog(Map map, HttpServletResponse response) throws Exception {
		PrintWriter writer = WebUtils.createPrintWriter(response, "UTF8");
		TemplateUtils.dealWithTemplate("/com/fr/web/core/dialog/loadAcrobatReader.html", writer, map);
		
		writer.flush();
		writer.close();
	}


}
