/*
 * Handles edit requests against a sheet of the session's workbook: inserting data, deleting or
 * restoring data, and simple multi-cell deletion. Each method parses the report index and cell
 * coordinates from request parameters and changes the sheet only when it is a WriteReport. It then
 * writes a JSON object to the response and closes the writer. Errors from the report go under
 * "exception", and "fec" gives the column and row the client should focus. A parameter that is
 * missing or not a number throws NumberFormatException before anything is written.
 */
package com.fr.web.core.service;

import com.fr.base.ColumnRow;
import com.fr.base.core.json.JSONObject;
import com.fr.base.unit.UNIT;
import com.fr.report.ECReport;
import com.fr.report.Report;
import com.fr.report.ResultReport;
import com.fr.report.WriteReport;
import com.fr.report.core.FormException;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class InsertUpdateService {

	/**
	 * 在指定单元格处插入数据
	 * 参数ccolumn，crow分别表示对应的列和行 参数beforePoint用来控制插入位置 参数count
	 * 表示插入的行列数
	 */
	public static void insertRecord(ReportSessionIDInfor resit, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		smartInsertRecord(resit, request, response, false);
	}

	/**
	 * 在指定单元格处简单插入数据 参数ccols，crows分别表示对应的列和行
	 */
	public static void simpleInsertRecord(ReportSessionIDInfor resit, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		smartInsertRecord(resit, request, response, true);
	}

	/**
	 * Shared by both insert entry points; onlySimple chooses both the coordinate parameters and
	 * which append method runs.
	 */
	public static void smartInsertRecord(ReportSessionIDInfor resit, HttpServletRequest request,
			HttpServletResponse response, boolean onlySimple) throws Exception {
		int column = 0;
		int row = 0;
		int ccols = 0;
		int crows = 0;

		// Simple mode reads ccols/crows and full mode reads ccolumn/crow; the pair that is not
		// read stays 0 and is never used.
		if (onlySimple) {
			ccols = Integer.parseInt(request.getParameter("ccols"));
			crows = Integer.parseInt(request.getParameter("crows"));
		} else {
			column = Integer.parseInt(request.getParameter("ccolumn"));
			row = Integer.parseInt(request.getParameter("crow"));
		}

		int index = Integer.parseInt(WebUtils.getHTTPRequestParameter(request, "reportIndex"));
		boolean beforePoint = Boolean.valueOf(WebUtils.getHTTPRequestParameter(request, "beforePoint"))
				.booleanValue();
		int count = Integer.parseInt(WebUtils.getHTTPRequestParameter(request, "count"));
		ResultReport rpt = (ResultReport) resit.getWorkBook2Show().getResultReport(index);
		PrintWriter writer = WebUtils.createPrintWriter(response);
		JSONObject json = new JSONObject();

		// For a sheet that is not a WriteReport, the response is just an empty JSON object.
		if (rpt instanceof WriteReport) {
			try {
				ColumnRow fec = null;
				if (onlySimple) {
					fec = ((WriteReport) rpt).simpleAppendData(ColumnRow.valueOf(ccols, crows), beforePoint, count);
				} else {
					fec = ((WriteReport) rpt).appendData(ColumnRow.valueOf(column, row), beforePoint, count);
				}
				// Recalculates the sheet with the session's parameter map after the structural
				// change and before the focus position is reported.
				rpt.recalculate(null, resit.getParameterMap4Execute());
				JSONObject jo = new JSONObject();
				// The focus cell is the one returned by the append call, e.g.
				// {"fec":{"col":2,"row":5}}.
				jo.put("col", fec.column);
				jo.put("row", fec.row);
				json.put("fec", jo);
			} catch (Exception ex) {
				json.put("exception", ex.getMessage());
			}
		}
		json.write(writer);
		writer.flush();
		writer.close();
	}

	/**
	 * 删除行或者恢复反删除
	 * 参数ccolumn，crow分别表示对应的列和行 del为true时删除，否则恢复
	 */
	public static void smartDeleteOrUndeleteRecord(ReportSessionIDInfor resit, HttpServletRequest request,
			HttpServletResponse response, boolean del) throws Exception {
		int index = Integer.parseInt(WebUtils.getHTTPRequestParameter(request, "reportIndex"));
		int column = Integer.parseInt(request.getParameter("ccolumn"));
		int row = Integer.parseInt(request.getParameter("crow"));

		Report rpt = resit.getWorkBook2Show().getReport(index);
		PrintWriter writer = WebUtils.createPrintWriter(response);
		JSONObject json = new JSONObject();

		// 删除或者恢复反删除
		if (rpt instanceof WriteReport) {
			try {
				if (del) {
					((WriteReport) rpt).deleteData(ColumnRow.valueOf(column, row));
				} else {
					((WriteReport) rpt).unDeleteData(ColumnRow.valueOf(column, row));
				}
				((WriteReport) rpt).recalculate(null, resit.getParameterMap4Execute());
			} catch (FormException ex) {
				// Only FormException is turned into JSON; any other exception leaves the method
				// before the response is written.
				json.put("exception", ex.getMessage());
			}
		}

		json.write(writer);
		writer.flush();
		writer.close();
	}

	/**
	 * 简单删除操作 参数ccols，crows分别表示对应的列和行，以逗号分隔
	 */
	public static void simpleDeleteRecord(ReportSessionIDInfor resit, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		int index = Integer.parseInt(WebUtils.getHTTPRequestParameter(request, "reportIndex"));
		String crow = WebUtils.getHTTPRequestParameter(request, "crows");
		String ccol = WebUtils.getHTTPRequestParameter(request, "ccols");
		// If either list parameter is absent, nothing at all is written to the response.
		if (crow != null && ccol != null) {
			String[] rows = crow.split(",");
			String[] columns = ccol.split(",");
			// Rows and columns are paired by position and extra entries in the longer list are
			// ignored; crows "3,4,5" with ccols "1,1" deletes (1,3) and (1,4).
			int len = Math.min(rows.length, columns.length);
			ECReport rpt = (ECReport) resit.getWorkBook2Show().getReport(index);
			PrintWriter writer = WebUtils.createPrintWriter(response);
			JSONObject json = new JSONObject();

			if (rpt instanceof WriteReport) {
				for (int i = 0; i < len; i++) {
					ColumnRow cr = ColumnRow.valueOf(Integer.parseInt(columns[i]), Integer.parseInt(rows[i]));
					// Each failure overwrites "exception", so only the last message is kept, and
					// the remaining cells are still processed.
					try {
						((WriteReport) rpt).simpleDeleteData(cr);
					} catch (FormException ex) {
						json.put("exception", ex.getMessage());
					}
				}

				// 聚焦到删除行之前第一个可见行，没有则找之后的
				boolean ok = false;
				// Scans upward from the row above the first listed row and stops at the first row
				// whose height is not zero; with rows[0]=5 and rows 4 and 3 hidden, fec becomes
				// row 2 at column columns[0].
				for (int i = Integer.parseInt(rows[0]) - 1; i >= 0; i--) {
					if (!rpt.getRowHeight(i).equals(UNIT.ZERO)) {
						JSONObject jo = new JSONObject();
						jo.put("col", Integer.parseInt(columns[0]));
						jo.put("row", i);
						json.put("fec", jo);
						ok = true;
						break;
					}
				}
				if (!ok) {
					// Scans downward from the row after the first listed row up to getRowCount()
					// minus 1; if every row is hidden, no fec is added.
					for (int i = Integer.parseInt(rows[0]) + 1; i < rpt.getRowCount(); i++) {
						if (!rpt.getRowHeight(i).equals(UNIT.ZERO)) {
							JSONObject jo = new JSONObject();
							jo.put("col", Integer.parseInt(columns[0]));
							jo.put("row", i);
							json.put("fec", jo);
							break;
						}
					}
				}
			}
			json.write(writer);
			writer.flush();
			writer.close();
		}
	}
}
