/*
 * Handles web requests against the report held in a session. It parses posted sheets, given as a
 * UTF-8 template stream, and writes their cell values into the session's result workbook. It
 * recalculates the cells that depend on one edited cell and returns them as JSON. It also
 * evaluates a parameter or expression, and runs a cell's Present on a submitted value. Subclasses
 * supply saveCellElement and getDeclareRecordType and may override the two recalculation hooks,
 * which by default give no calculator and add nothing. The static Class fields are shared, lazily
 * filled keys for calculator attributes.
 */
package com.fr.web.core.service;

import com.fr.base.CodeUtils;
import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.Painter;
import com.fr.base.ResultFormula;
import com.fr.base.ShrinkFitable;
import com.fr.base.core.Attachment;
import com.fr.base.core.Decrypt;
import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONObject;
import com.fr.base.object.FRFile;
import com.fr.base.unit.FU;
import com.fr.log.DeclareRecordType;
import com.fr.log.FRLogManager;
import com.fr.report.CalculatableReport;
import com.fr.report.CellElement;
import com.fr.report.ECReport;
import com.fr.report.FineBook;
import com.fr.report.Report;
import com.fr.report.ResultWorkBook;
import com.fr.report.WorkBook;
import com.fr.report.WriteCellElement;
import com.fr.report.WriteReport;
import com.fr.report.WriteWorkBook;
import com.fr.report.cellElement.Present;
import com.fr.report.cellElement.core.CellUtils;
import com.fr.report.core.A.SheetCell;
import com.fr.report.core.SimpleCellValueNameSpace;
import com.fr.report.io.TemplateImporter;
import com.fr.report.script.Calculator;
import com.fr.util.Utils;
import com.fr.web.RepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.WebUtils;

import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class CalculatableService extends HtmlService {
	/**
	 * If editrow is present, removes the cell at editcol/editrow from the parsed sheet named by
	 * editReportIndex and returns it, otherwise returns null. Every remaining parsed cell is then
	 * written into the matching shown report.
	 */
	protected CellElement modifyCellElementValue(ReportSessionIDInfor sessionIO, HttpServletRequest req, String cport) throws Exception {
		InputStream in = new ByteArrayInputStream(cport.getBytes("UTF-8"));
		WorkBook wb = new TemplateImporter().generateWorkBookByStream(in);
		
		ResultWorkBook resultWorkbook = sessionIO.getWorkBook2Show();

        CellElement deletedCe = null;

		// The mere presence of editrow marks a deletion, and both editcol and editrow must then
		// parse as integers.
		boolean isDelete = req.getParameter("editrow") != null;
		if(isDelete){
			String  editReportIndex = req.getParameter("editReportIndex");
			ECReport report = null;
			for(int i = 0; i < wb.getReportCount(); i++){
				// No break, so if several sheets share the name, the last match is used.
				if(editReportIndex.equals(wb.getReportName(i))){
					report = (ECReport)wb.getReport(i);
				}
			}
			// Removing the cell from the parsed workbook keeps it out of the copy loop below, so
			// it is not written back.
			deletedCe = report.removeCellElement(Integer.parseInt(req.getParameter("editcol")), Integer.parseInt(req.getParameter("editrow")));
		}
		
		int reportCount = wb.getReportCount();
		for(int i = 0; i < reportCount; i ++){
			ECReport report = (ECReport)wb.getReport(i);
			// Posted sheet names are numeric indexes into the shown workbook; a sheet named "2"
			// targets result report 2, and a non-numeric name throws NumberFormatException.
			Report r = resultWorkbook.getReport(Integer.valueOf(wb.getReportName(i)));
			
			Iterator cit = report.cellIterator();
			while(cit.hasNext()){
				CellElement ce = (CellElement) cit.next();
				CellElement wce = saveCellElement(r, ce);
				
				Object cv = ce.getValue();
				// Uploaded attachments become FRFile values carrying type, filename and bytes, and
				// Decrypt values are replaced by the output of Decrypt.decrypt before being
				// stored.
				if(cv instanceof Attachment){
					Attachment att = (Attachment)cv;
					cv = new FRFile(att.getType(), att.getFilename(), att.getBytes());
				}else if(cv instanceof Decrypt){
					Decrypt decrypt = (Decrypt)cv;
					cv = Decrypt.decrypt(decrypt.getOriginalPassword(), decrypt.getPwd());
				}
				wce.setValue(cv);
			}

			// Shrinking runs once per sheet, after all its cells have been written.
			if(r instanceof ShrinkFitable){
				((ShrinkFitable)r).shrinkTOFit();
			}
		}

        return deletedCe ;
	}
	
	protected abstract CellElement saveCellElement(Report originReport, CellElement cellElement);
	
	/**
	 * Writes the EC pane for the report at the reportIndex parameter. The write is bracketed by
	 * log declarations, and the end declaration runs in finally even on failure.
	 */
	protected void readContent(ReportSessionIDInfor sessionIO, HttpServletRequest req, HttpServletResponse res) throws Exception {
		int reportIndex = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "reportIndex"));

		ECReport report = (ECReport)sessionIO.getReport2Show(reportIndex);
		
		FRLogManager.declareWebWriteStart(sessionIO.getBookPath(), sessionIO.getParameterMap4Execute4Consisent(), getDeclareRecordType()); 
		
		try {
    		PrintWriter jw = WebUtils.createPrintWriter(res);
    		        		
    		writeECPane(jw, report, reportIndex, new RepositoryDeal(req, sessionIO, 96));
    		
    		jw.flush();
    		jw.close();	
		} catch (Exception e) {
			// Any failure is rethrown wrapped by the log manager, so callers see one exception
			// type.
			throw FRLogManager.createLogPackedException(e);
		} finally{
			FRLogManager.declareWebWriteEnd();
		}
	}
	
	/**
	 * 根据Service来获得记录的Type
	 * @return 类型
	 */
	protected abstract DeclareRecordType getDeclareRecordType();
	
	
	/**
	 * Recalculates from the given cell's new value and answers {"success":true,"array":[...]}, one
	 * entry per affected cell on a sheet the client has loaded. A negative index or a null cell
	 * returns early, and nothing is written.
	 */
	protected void calculateCell(ReportSessionIDInfor sessionIO, CellElement cellElement, HttpServletRequest req, HttpServletResponse res) throws Exception {
		PrintWriter jw = WebUtils.createPrintWriter(res);
		try {
			FineBook book = sessionIO.getWorkBook2Show();
			int reportIndex = Utils.string2Number(WebUtils.getHTTPRequestParameter(req, "editReportIndex")).intValue();
			
			if (reportIndex < 0 || cellElement == null) {
				return;
			}
			
			JSONArray loadidxs = new JSONArray(req.getParameter("loadidxs"));
			
			// With 3 reports and loadidxs [0,2], the flags become {1,0,1}, so changed cells on
			// sheet 1 are left out; an index outside the report count throws and goes to the error
			// branch.
			int[] isloadids = new int[book.getReportCount()];
			for(int i = 0; i < loadidxs.length(); i++){
				isloadids[loadidxs.getInt(i)] = 1;
			}
			
			JSONArray array = new JSONArray();
			
			// The returned list holds a SheetCell for each cell changed by the edit, possibly on
			// other sheets.
			List arr = ((CalculatableReport)book.getReport(reportIndex)).
				recalculateCertainCell(ColumnRow.valueOf(cellElement.getColumn(), cellElement.getRow()), cellElement.getValue(), sessionIO.getParameterMap4Execute());
			Calculator calculator = prepareCalPresent4Recal(sessionIO);
			int size = arr.size();
			for (int i = 0; i < size; i++) {
				SheetCell perEle = (SheetCell)arr.get(i);
				if(isloadids[perEle.getSheetIndex()] == 1) {
                    JSONObject cjo = new JSONObject();
					CellElement ele = perEle.getCellElement();
					cjo.put("idx", perEle.getSheetIndex());
					cjo.put("col", ele.getColumn());
					cjo.put("row", ele.getRow());
					// Present
					Object cv = perEle.getCellElement().getValue();
					// Formula cells are unwrapped so "cv" carries the computed result, not the
					// formula.
					if(cv instanceof ResultFormula){
						cv = ((ResultFormula)cv).getResult();
					}
					// The hook can add presentation fields to cjo before the raw value is put.
					doPresetn4Recal(cjo, calculator, book, perEle, ele, cv);
					cjo.put("cv", WebUtils.object2JSONable(cv));
					
					array.put(cjo);
				}
			}
			JSONObject ret = new JSONObject();
			ret.put("success", true);
			ret.put("array", array);
			
			ret.write(jw);
		} catch (Exception e) {
            // Failures are logged and answered with only an "error" key, so the client can tell
            // them from a success reply.
            FRContext.getLogger().error(e.getMessage(), e);

			JSONObject ret = new JSONObject();
            ret.put("error", e.getMessage());

			ret.write(jw);
		}
		
		jw.flush();
		jw.close();
	}

	
	/**
	 * Default hook with no calculator; subclasses that override it usually override
	 * doPresetn4Recal too, which receives this calculator.
	 */
	protected Calculator prepareCalPresent4Recal(ReportSessionIDInfor sessionIO){
		return null;
	}
	
	protected void doPresetn4Recal(JSONObject cjo, Calculator cal, FineBook book, SheetCell perEle, CellElement ele, Object cv) throws Exception{
		
	}
	
	/**
	 * For ptype "parameter", returns the session parameter named by pcontent. For "expression",
	 * evaluates pcontent with the context book as the TableDataSource attribute. Any other type
	 * leaves the array's single slot null.
	 */
	protected static void calculate(HttpServletRequest req, HttpServletResponse res, ReportSessionIDInfor sessionIO) throws Exception {
		String type = WebUtils.getHTTPRequestParameter(req, "ptype");
		String content = WebUtils.getHTTPRequestParameter(req, "pcontent");
		
		PrintWriter jw = WebUtils.createPrintWriter(res);
		Object[] os = new Object[1];
		if ("parameter".equals(type)) { // 参数
			os[0] = WebUtils.object2JSONable(sessionIO.getParameterValue(content));
		} else if("expression".equals(type)) { // 公式
			Calculator cal = Calculator.createCalculator();
			// The class key is loaded on first use and cached in the static field.
			cal.setAttribute(tableDataSourceClass == null ? (tableDataSourceClass = loadClass("com.fr.data.TableDataSource")) : tableDataSourceClass , sessionIO.getContextBook());
			os[0] = WebUtils.object2JSONable(cal.evalValue(content)); // 取值
		}
		new JSONArray(os).write(jw);
		
		jw.flush();
		jw.close();
	}
	
	/**
	 * Runs the Present of the cell at rptIdx/col/row on the JSON-decoded value and writes the
	 * JSON-encoded result. Out-of-range indexes, a missing cell or a cell without a Present return
	 * without writing anything.
	 */
	protected static void present(ReportSessionIDInfor sessionIO, HttpServletRequest req, HttpServletResponse res) throws Exception {
		// 调用Present
		WriteWorkBook workbook = (WriteWorkBook) sessionIO.getWorkBook2Show();
		int reportIndex = Utils.string2Number(WebUtils.getHTTPRequestParameter(req, "rptIdx")).intValue();
		int column = Utils.string2Number(WebUtils.getHTTPRequestParameter(req, "col")).intValue();
		int row = Utils.string2Number(WebUtils.getHTTPRequestParameter(req, "row")).intValue();

		if (reportIndex < 0 || workbook.getReportCount() <= reportIndex || column < 0 || row < 0) {
			return;
		}
		WriteReport report = workbook.getWriteReport(reportIndex);
		
		WriteCellElement cell = report.getWriteCellElement(column, row);
		if (cell == null) {
			return;
		}
		Present present = cell.getPresent();

		if (present == null) {
			return;
		}
		
		Calculator cal = Calculator.createCalculator();
		// The report, the cell-value namespace, the data source and the cell position are
		// registered so the Present can refer to them while formatting.
		cal.setAttribute(reportClass != null ? reportClass : (reportClass = loadClass("com.fr.report.Report")), report);
		cal.pushNameSpace(SimpleCellValueNameSpace.getInstance());
		cal.setAttribute(tableDataSourceClass != null ? tableDataSourceClass : (tableDataSourceClass = loadClass("com.fr.data.TableDataSource")), sessionIO.getContextBook());
		cal.setAttribute(columnRowClass != null ? columnRowClass : (columnRowClass = loadClass("com.fr.base.ColumnRow")), ColumnRow.valueOf(column, row));
		
		// 把json提交的值解码现
		Object value = CodeUtils.jsonDecode(WebUtils.getHTTPRequestParameter(req, "value"));
		Object obj = present.present(value, cal);
		
		////显示图片，应该新起一份图片
		cell.setPresentValue(obj);
		// Image results are rendered to the merged cell's full size. A cell at column 2 with
		// column span 3 sums the widths of columns 2, 3 and 4 in FU, then converts the total to
		// pixels at 96.
		if(obj instanceof Image || obj instanceof Painter){
			long w = 0;
			for(int c = cell.getColumn(), ce = cell.getColumn() + cell.getColumnSpan(); c < ce; c ++){
				w += report.getColumnWidth(c).toFU();
			}
			long h = 0;
			for(int r = cell.getRow(), re = cell.getRow() + cell.getRowSpan(); r < re; r ++){
				h += report.getRowHeight(r).toFU();
			}
			Image img = CellUtils.value2Image(obj, 96, cell.getStyle(), FU.getInstance(w).toPixI(96), FU.getInstance(h).toPixI(96));
			// The image is stored as an attachment, and its config, not the image, is what gets
			// sent.
			obj =  AttachmentService.getInstance().addAttachment(img).toConfig();
		}
		// A null presentation sends no response body.
		if (obj != null) {
			PrintWriter out = WebUtils.createPrintWriter(res);

			out.print(CodeUtils.jsonEncode(obj));

			out.flush();
			out.close();
		}
	}
	
	// Lazily loaded classes used as calculator attribute keys
	static Class reportClass;
	static Class tableDataSourceClass;
	static Class columnRowClass;

	/**
	 * Turns the checked ClassNotFoundException into NoClassDefFoundError, an Error, so the static
	 * field initialisers above need no try block.
	 */
	static Class loadClass(String className){
		try{
			return Class.forName(className);
		}catch(ClassNotFoundException ce){
			throw new NoClassDefFoundError(ce.getMessage());
		}
	}
}
