/*
 * Handles online-editing requests whose action starts with "edit_". Each request passes a license
 * check and a session lookup, then is dispatched by action string to one of six handlers: cell
 * calculation, rendering the edit page, reading content, saving edited data, saving the report, or
 * recalculation. The overrides plug edit-specific cell writers, cell storage and frozen-cell
 * lookup into the request flow inherited from CalculatableService. Saving a report runs the data
 * merge first, then recalculates every report and hands the workbook to a configured or default
 * result saver.
 */
package com.fr.web.core.service;

import com.fr.analysis.core.DefaultViewCellElement;
import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.StringUtils;
import com.fr.base.core.CoreUtils;
import com.fr.base.core.html.Tag;
import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONObject;
import com.fr.base.core.util.license.LicenseManager;
import com.fr.base.file.ConfigManager;
import com.fr.log.DeclareRecordType;
import com.fr.report.AnalyCellElement;
import com.fr.report.AnalyECReport;
import com.fr.report.AnalyWorkBook;
import com.fr.report.CalculatableReport;
import com.fr.report.CellElement;
import com.fr.report.ECReport;
import com.fr.report.EditResultWorkSheet;
import com.fr.report.Report;
import com.fr.report.ResultWorkBook;
import com.fr.report.core.RegistEditionException;
import com.fr.report.core.ReportUtils;
import com.fr.report.io.DefaultResultSaver;
import com.fr.report.io.ResultSaver;
import com.fr.report.io.TemplateImporter;
import com.fr.web.Repository;
import com.fr.web.RepositoryDeal;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.HTMLWriterUtils;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.WebUtils;
import com.fr.web.core.chwriter.CellHtmlWriter;
import com.fr.web.core.chwriter.EditCellWriter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 在线编辑相关的请求类
 */
public class EditService extends CalculatableService {
	/**
	 * Single shared instance; the private constructor keeps it the only one.
	 */
	private static EditService instance = new EditService();
	private static boolean supportEdit = true;

	/**
	 * 仅仅保存一般模板化的东西
	 */
	public static final int SAVE_TYPE_COMMON = 0;

	/**
	 * 保存一切东西
	 */
	public static final int SAVE_TYPE_ALL = 1;

	static {
		// Evaluated once when the class loads, so a license that expires or changes later is not
		// picked up until the class is loaded again.
		supportEdit = LicenseManager.isNotExpired(CoreUtils.getKeyBytes())
				&& LicenseManager.ONLINE_EDIT.isSupported();
	}

	private EditService() {
	}

	public static EditService getInstance() {
		return instance;
	}

	/**
	 * Any "edit_" action is accepted, even one that process does not match; such a request does
	 * nothing and writes no response. A null action throws NullPointerException.
	 */
	public boolean accept(String action) {
		return action.startsWith("edit_");
	}

	public void process(HttpServletRequest req, HttpServletResponse res,
			String action, String sessionID) throws Exception {
		// The license check runs before the session lookup, so an unlicensed server reports the
		// license error even for an expired session.
		if (!supportEdit) {
			throw new RegistEditionException(LicenseManager.ONLINE_EDIT);
		}

		ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith
				.getSessionIDInfor(sessionID);
		// An unknown or expired session ID gets a time-out message through the error handler, and
		// nothing is dispatched.
		if (sessionIDInfor == null) {
			ErrorHandlerHelper.getErrorHandler().error(
					req,
					res,
					new StringBuffer().append("SessionID: \"")
							.append(sessionID).append("\" time out.")
							.toString());

			return;
		}

		// The reportXML parameter is optional; when it is empty, tmpCE stays null and
		// calculateCell receives null.
		if ("edit_cal_cell".equals(action)) {
			String reportXML = WebUtils.getHTTPRequestParameter(req, "reportXML");

			CellElement tmpCE = null;

			if(StringUtils.isNotEmpty(reportXML)) {
				tmpCE = modifyCellElementValue(sessionIDInfor, req, reportXML);

			}
			calculateCell(sessionIDInfor, tmpCE, req, res);
		} else if ("edit_init".equals(action)) {
			initEditPage(sessionIDInfor, req, res);
		} else if ("edit_content".equals(action)) {
			readContent(sessionIDInfor, req, res);
		} else if ("edit_savedata".equals(action)) {
			saveData(sessionIDInfor, req, res);
		} else if ("edit_savereport".equals(action)) {
			saveReport(sessionIDInfor, req, res);
		} else if ("edit_calcualte".equals(action)) {
			calculate(req, res, sessionIDInfor);
		}
	}
	
	@Override
	protected DeclareRecordType getDeclareRecordType() {
		return DeclareRecordType.WEB_WRITE_TYPE_EDIT;
	}

	@Override
	protected CellHtmlWriter createCellWriter(Repository repository, int type,
			Report rpt) {
		return new EditCellWriter(repository, type, (CalculatableReport) rpt);
	}

	@Override
	protected CellElement saveCellElement(Report rpt, CellElement cellElement) {
		// Only the column and row of the passed cell are used. The cell already present in the
		// session report at that position is returned, or a new empty view cell is created and
		// added there. A report that is not an AnalyECReport causes a ClassCastException.
		AnalyECReport editRpt = (AnalyECReport) rpt;
		AnalyCellElement ce = editRpt.getAnalyCellElement(cellElement.getColumn(), cellElement.getRow());
        if(ce == null){
            ce = new DefaultViewCellElement(cellElement.getColumn(), cellElement.getRow());
            editRpt.addCellElement(ce, false);
        }
		return ce;
	}

	protected boolean needCalPresent4Recal() {
		return false;
	}

	@Override
	protected void miscellaneous(Tag container, Repository repository) {
	}

	/**
	 * Tags the background container with the edit-sheet CSS class.
	 */
	@Override
	protected void decorateBackgroundTag(Tag by) {
		by.cls("fr-edit-sheetcontent-container");

	}

	/**
	 * Returns null for reports that are not ECReport and for reports without page attributes;
	 * otherwise returns the freeze position, which may itself be null.
	 */
	protected ColumnRow getFrozenColumnRow(Report rpt) {
		if(!(rpt instanceof ECReport)) return null;
		return ((ECReport)rpt).getReportPageAttr() == null ? null : ((ECReport)rpt).getReportPageAttr().getFreezeColumnRow();
	}

	/**
	 * edit_init
	 */
	private static void initEditPage(ReportSessionIDInfor sessionIDInfor,
			HttpServletRequest req, HttpServletResponse res) throws Exception {
		// The template context gets one {"title": name} entry per report, in report index order,
		// plus the browser background as JSON.
		Map<String, Object> paras = WebUtils.context4CommonPaneTpl(req, sessionIDInfor);
		RepositoryDeal rd = new RepositoryDeal(req, sessionIDInfor,
				96);
		
		int reportCount = sessionIDInfor.getReportCount();
		JSONArray sheets = new JSONArray();
		for(int i = 0; i < reportCount; i++) {
			sheets.put(new JSONObject().put("title", sessionIDInfor.getReportName(i)));
		}
		paras.put("sheets", sheets);
		paras.put("browserbg", HTMLWriterUtils.jsonBackground(ReportUtils.getBrowserBackgroundFromWorkBook(sessionIDInfor.getContextBook()), rd));

		// Only IOException from template rendering is caught and logged, which may leave a partial
		// response; other exceptions propagate to the caller.
		try {
			WebUtils.dealWithTemplate("/com/fr/web/core/edit.html", res, paras);
		} catch (IOException e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
	}

	/**
	 * edit_savereport
	 */
	private static void saveReport(ReportSessionIDInfor sessionIDInfor,
			HttpServletRequest req, HttpServletResponse res) throws Exception {
		
		// Only becomes true once a saver exists and its save call returns without throwing; it
		// decides between "success" and "failure".
		boolean oldReportModified = false;

		try {
			// The edited values are merged into the session workbook first, so the recalculation
			// and the save below work on the user's data.
			saveData(sessionIDInfor, req, res);
			AnalyWorkBook wb = (AnalyWorkBook) sessionIDInfor.getWorkBook2Show();
			String savetype = req.getParameter("savetype");
			int saveTypeValue = SAVE_TYPE_COMMON;
			// A blank savetype means SAVE_TYPE_COMMON. Any other value is parsed, so non-numeric
			// text throws NumberFormatException. Every number except 0 selects saveAll, for
			// example "1" or "7".
			if(StringUtils.isNotBlank(savetype)) {
				saveTypeValue = Integer.parseInt(savetype);
			}
			//保存结果
			ResultSaver saver = null;
			String saverName = ConfigManager.getInstance().getResultSaverClassName();
			// With no configured class name, the default saver is used. Otherwise the class is
			// created through its no-argument constructor. If creation fails, the error is logged
			// and saver stays null; it also stays null when the object is not a ResultSaver.
			if(StringUtils.isBlank(saverName)) {
				saver = DefaultResultSaver.getInstance();
			} else {
				Object obj = null;
				try {
					obj = CoreUtils.loadClass(saverName).newInstance();
				} catch (Exception e) {
					FRContext.getLogger().error(e.getMessage(), e);
				}
				
				if(obj instanceof ResultSaver) {
					saver = (ResultSaver) obj;
				}
			}
			
			// Every result report is recalculated with the session's execution parameters, even
			// when no saver is available.
			for(int i = 0; i < wb.getReportCount(); i ++) {
				wb.getResultReport(i).recalculate(null, sessionIDInfor.getParameterMap4Execute());
			}
			
			// With no usable saver, nothing is saved and the client receives "failure".
			if(saver == null) {
				oldReportModified = false;
			} else {
				if(saveTypeValue == SAVE_TYPE_COMMON) {
					saver.saveCommon(wb, sessionIDInfor.getWebTitle(), Collections.EMPTY_MAP);
				} else {
					saver.saveAll(wb, sessionIDInfor.getWebTitle(), Collections.EMPTY_MAP);
				}
				oldReportModified = true;
			}
		} catch (Exception e) {
			throw e;
		}
		PrintWriter pw = WebUtils.createPrintWriter(res);
		pw.print(oldReportModified ? "success" : "failure");
		pw.flush();
		pw.close();
	}

	private static void saveData(ReportSessionIDInfor sessionIDInfor,
			HttpServletRequest req, HttpServletResponse res) throws Exception {
		//发送的editReportXML中rpt是存储着用户编辑过后的数据得ECReport / TableDataReport
		String editReportXML = WebUtils.getHTTPRequestParameter(req,
				"editReportXML");

		// A null or empty editReportXML leaves the session workbook untouched.
		if (editReportXML != null && editReportXML.length() > 0) {
			// 解析出存储着用户更改的数据的ECReport / TableDataReport
			ByteArrayInputStream bais = new ByteArrayInputStream(
					editReportXML.getBytes("UTF-8"));
			// The client XML is decoded as UTF-8 and parsed into a temporary result workbook that
			// holds only the edited reports.
			ResultWorkBook tmpWorkBook = new TemplateImporter()
					.generateResult(bais);
			// 原始数据
			AnalyWorkBook contextBook = (AnalyWorkBook) sessionIDInfor.getWorkBook2Show();
			
			int rCnt = tmpWorkBook.getReportCount();
			
			for(int i = 0; i < rCnt; i ++) {
				ECReport rpt = (ECReport) tmpWorkBook.getReport(i);
				// Each temporary report's name is parsed as an integer index into the session
				// workbook. A name of "2", for example, maps to getAnalyReport(2); a non-numeric
				// name throws NumberFormatException.
				AnalyECReport contextRpt = 
					(AnalyECReport) contextBook.getAnalyReport(Integer.valueOf(tmpWorkBook.getReportName(i)));
				
				//校验每个cell的脏数据
				Iterator ite = rpt.cellIterator();
				while (ite.hasNext()) {
					// Every cell is assumed to be an EditCellELement. It is compared with the
					// session cell at the same column and row, which is null when no cell exists
					// there.
					EditResultWorkSheet.EditCellELement ece = (EditResultWorkSheet.EditCellELement) ite.next();
					AnalyCellElement oriCE = contextRpt.getAnalyCellElement(ece.getColumn(), ece.getRow());
					ece.checkDirtyValueAndStyle(oriCE, contextRpt);
				}
			}
		}
	}
}
