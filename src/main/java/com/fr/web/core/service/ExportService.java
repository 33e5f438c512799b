/*
 * Serves report downloads over HTTP: the "export" op renders the current session's report in the
 * requested format, and a separate static entry streams a file that a scheduled run already saved
 * to disk. dealWithExport finds the ReportSessionIDInfor by session id and picks a download name.
 * It sets the content headers through WebUtils and chooses one AbstractAppExporter plus the
 * DeclareRecordType to log, then hands both to LogUtils.exportAndLogRecord with the response
 * stream. The "genpdfprint" session attribute is set only in the PDF branch and is reset to false
 * after every export that reaches the output step.
 */
package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.base.StringUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.DateUtils;
import com.fr.base.xml.BaseXMLUtils;
import com.fr.log.DeclareRecordType;
import com.fr.report.LogUtils;
import com.fr.report.ResultWorkBook;
import com.fr.report.core.A.RowLayerReport;
import com.fr.report.core.A.PageQueryReport;
import com.fr.report.core.ReportUtils;
import com.fr.report.io.AbstractAppExporter;
import com.fr.report.io.CPTExporter;
import com.fr.report.io.CSVExporter;
import com.fr.report.io.ExcelExporter;
import com.fr.report.io.ImageExporter;
import com.fr.report.io.LargeDataPageExcelExporter;
import com.fr.report.io.PDFExporter;
import com.fr.report.io.PDFExporter2;
import com.fr.report.io.PageExcelExporter;
import com.fr.report.io.PageToSheetExcelExporter;
import com.fr.report.io.SVGExporter;
import com.fr.report.io.TextExporter;
import com.fr.report.io.WordExporter;
import com.fr.schedule.ViewScheduleSavedInfo;
import com.fr.schedule.util.ScheduleUtils;
import com.fr.util.Utils;
import com.fr.web.Browser;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.WebUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ExportService extends NoOPService {
    
    /**
     * Created eagerly when the class loads; the private constructor leaves getInstance as the only
     * way to reach it.
     */
    private static ExportService EXPORT_SERVICE = new ExportService();

    private ExportService() {
        
    }

    public static ExportService getInstance() {
        return EXPORT_SERVICE;
    }
    
    /**
     * Claims only the exact, case-sensitive op "export"; a null op throws NullPointerException.
     */
    public boolean accept(String op) {
        return op.equals("export");
    }

    /**
     * The third argument is used as the session id, and isPrint false is what gets forwarded to
     * WebUtils.setPDFContent for PDF output.
     */
    public void process(HttpServletRequest req, HttpServletResponse res, String suid) throws Exception {
    	dealWithExport(req, res, suid, false);
    }

	/**
	 * <p>Description: 输出定时调度已保存的结果文件</p>
	 * @param req
	 * @param res
	 * @throws Exception 
	 */
	public static void dealScheduleExport(HttpServletRequest req, HttpServletResponse res)throws Exception {
        // A missing or blank format ends the request before anything, even a header, is written.
        String format = WebUtils.getHTTPRequestParameter(req, "format");
        if(StringUtils.isBlank(format)){
        	return;
        }
        // Both the saved folder and the parameter map that default file names are built from come
        // from the request's session-id parameters.
        Map map = WebUtils.createSessionIDParameterMap(req);
		File savedFolder = ScheduleUtils.getScheduleSavaPathFile(map);
		Map paraMap = ScheduleUtils.getParaMap(map);
		// Nothing is written when the folder is absent or is a plain file, or when info.xml is
		// missing.
		if(savedFolder.exists() && savedFolder.isDirectory()){
			File infoFile = new File(savedFolder, "info.xml");
			if(!infoFile.exists()){
				return ;
			}
			ViewScheduleSavedInfo info = new ViewScheduleSavedInfo();
			// A parse failure is only logged; info then stays the freshly built empty
			// ViewScheduleSavedInfo, and the name getters below run on that object.
			try{
				info = (ViewScheduleSavedInfo)BaseXMLUtils.readXMLFile(new FileInputStream(infoFile), info);
			}catch(Exception e){
				FRContext.getLogger().error(e.getMessage(), e);
			}
			String filename = null;
			// A non-empty fileName request parameter overrides the stored name for every one of
			// the three formats.
			if(StringUtils.isNotEmpty(WebUtils.getHTTPRequestParameter(req, "fileName"))){
                filename = WebUtils.getHTTPRequestParameter(req, "fileName");
            }
            // reset clears buffered output and headers first; the second Cache-Control call
            // replaces the first, because setHeader overwrites an existing value.
            res.reset();
            res.setHeader("Cache-Control", "public");
            res.setHeader("Cache-Control", "max-age=3");

            String name = "";
              
			// Only excel, word and pdf (case-insensitive) are served; any other format returns
			// after the headers above are set, with no body.
			if(format.equalsIgnoreCase("excel")){
				name  = StringUtils.isEmpty(filename)? info.getExcelName(paraMap) : filename;
				WebUtils.setExcelContent(res, "download");
			}else if(format.equalsIgnoreCase("word")){
				name  = StringUtils.isEmpty(filename)? info.getWordName(paraMap) : filename;
				WebUtils.setWordConetent(res, "download");
			}else if(format.equalsIgnoreCase("pdf")){
				name  = StringUtils.isEmpty(filename)? info.getPDFName(paraMap) : filename;
				WebUtils.setPDFContent(res, "download", false);
			}else{
				return;
			}
			
			// Because File.separator is appended to the folder's canonical path, a sibling folder
			// whose name merely starts the same fails the prefix test. A name that resolves
			// outside the folder through ".." also fails it, and in both cases nothing is written.
			File f = new File(savedFolder, name);
			//文件必须位于保存目录之内
			if(f.exists() && f.getCanonicalPath().startsWith(savedFolder.getCanonicalPath() + File.separator)){
				OutputStream os = res.getOutputStream();
				os.write(Utils.inputStream2Bytes(new FileInputStream(f)));				
				os.flush();
				os.close();
			}
		}
	}

	/**
     * <p>Description: 按请求的格式导出报表</p>
     * @param req
     * @param res
     * @param suid
     * @param isPrint
     * @throws Exception 
     */
    public static void dealWithExport(HttpServletRequest req, HttpServletResponse res, String suid, boolean isPrint) throws Exception {
        // A null suid falls back to the sessionID request parameter; an unknown session returns
        // with the response untouched.
        if(suid == null){
            suid = WebUtils.getHTTPRequestParameter(req, "sessionID");
        }
        ReportSessionIDInfor sessionInfor = (ReportSessionIDInfor)SessionDealWith.getSessionIDInfor(suid);
        if(sessionInfor == null){
            return;
        }
        String format = WebUtils.getHTTPRequestParameter(req, "format");
        res.reset();
        // Name precedence: the __filename__ request parameter, then the session's __filename__
        // value, then the web title with each whitespace character turned into '_', so "Sales
        // Report" becomes "Sales_Report".
        String name = WebUtils.getHTTPRequestParameter(req, "__filename__");
        if (name == null) {
            name = (String) sessionInfor.getParameterValue("__filename__");
        }
        if (name == null) {
            name = sessionInfor.getWebTitle().replaceAll("\\s", "_");
        }
        Browser browser = Browser.resolve(req);
        //下载文件名编码
        name = browser.getEncodedFileName4Download(name);
        res.setHeader("Cache-Control", "public");
        res.setHeader("Cache-Control", "max-age=3");
        AbstractAppExporter exporter = null;
        DeclareRecordType recordType = null;
        // Each branch sets content headers, an exporter and the record type; format names match
        // case-insensitively.
        if(format.equalsIgnoreCase("PDF")){
        	WebUtils.setPDFContent(res, name, isPrint);
        	String extype = WebUtils.getHTTPRequestParameter(req, "extype");
        	//webclient是否调用了导出PDF后打印的功能
        	boolean isWebPrint = ComparatorUtils.equals(WebUtils.getHTTPRequestParameter(req, "isPDFPrint"), "true");
        	// genpdfprint holds the isPDFPrint choice only for the length of this export, since it
        	// is reset to false after output.
        	sessionInfor.setAttribute("genpdfprint", new Boolean(isWebPrint));
        	// The print record is logged before the export runs.
        	if(isWebPrint) {
        		LogUtils.recordPrintInfo(sessionInfor.getBookPath(), sessionInfor.getParameterMap4Execute4Consisent(),
        				 DeclareRecordType.PRINT_TYPE_PDF, sessionInfor);
        	}
        	// Printer offsets are applied only when the PDF is meant for printing; otherwise a
        	// zeroed two-element array replaces them.
        	SetPrinterOffsetService offsetService = new SetPrinterOffsetService();
        	float[] offset = offsetService.getOffsetBySessionIDInfor(sessionInfor);
        	sessionInfor.setoffset(isWebPrint ? offset : new float[2]);
        	// extype "rs" picks PDFExporter2 and anything else, null included, picks PDFExporter;
        	// both receive isWebPrint.
        	if("rs".equals(extype)){
        		exporter = new PDFExporter2(isWebPrint);
        	} else {
        		exporter = new PDFExporter(isWebPrint);
        	}
        	recordType = DeclareRecordType.EXPORT_TYPE_PDF;
        }else if(format.equalsIgnoreCase("Excel")){
        	String extype = WebUtils.getHTTPRequestParameter(req, "extype");
        	ResultWorkBook resultWorkBook = sessionInfor.getWorkBook2Show();
        	//表单分页,默认需要拼sheet
        	boolean isArrangedToOneSheet = true;
        	// The first RowLayerReport or PageQueryReport decides the mode: extype "simple" turns
        	// off sheet merging, and any extype other than "sheet", null included, becomes
        	// "ldpage". So "simple" with such a report gives the large-data zip exporter with
        	// isArrangedToOneSheet false, while "sheet" keeps the page-to-sheet exporter.
        	for(int i = 0, len = resultWorkBook.getReportCount(); i < len; i++){
        		if(resultWorkBook.getReport(i) instanceof RowLayerReport || resultWorkBook.getReport(i) instanceof PageQueryReport){
        			if("simple".equals(extype)) isArrangedToOneSheet = false;
        			if(!"sheet".equals(extype)) extype = "ldpage";
        			break;
        		}
        	}
        	
        	// "ldpage", whether requested or forced above, sets zip headers and the large-data
        	// exporter; every other extype gets Excel headers.
        	if("ldpage".equals(extype)){
        		WebUtils.setZipContext(res, name, browser.shouldSetContentTypeOnZipDownload());
        		exporter = new LargeDataPageExcelExporter(ReportUtils.getPaperSettingListFromWorkBook(sessionInfor.getContextBook()), isArrangedToOneSheet);
            	recordType = DeclareRecordType.EXPORT_TYPE_EXCEL_LARGE;
        	} else {
        		WebUtils.setExcelContent(res, name);
        		// Without such a report, a null or unrecognized extype falls through to the paged
        		// exporter.
        		if("simple".equals(extype)){
        			//不分页
        			exporter = new ExcelExporter(ReportUtils.getPaperSettingListFromWorkBook(sessionInfor.getContextBook()));
        			recordType = DeclareRecordType.EXPORT_TYPE_EXCEL_ORIGINAL;
        		} else if("sheet".equals(extype)){
        			//分页到不同的Sheet中
        			exporter = new PageToSheetExcelExporter(ReportUtils.getPaperSettingListFromWorkBook(sessionInfor.getContextBook()));
        			recordType = DeclareRecordType.EXPORT_TYPE_EXCEL_PAGESHEET;
        		} else {
        			//分页
        			exporter = new PageExcelExporter(ReportUtils.getPaperSettingListFromWorkBook(sessionInfor.getContextBook()));
        			recordType = DeclareRecordType.EXPORT_TYPE_EXCEL_PAGE;
        		}
        	}
        }else if(format.equalsIgnoreCase("Word")){
        	WebUtils.setWordConetent(res, name);
        	exporter = new WordExporter();
        	recordType = DeclareRecordType.EXPORT_TYPE_WORD;
        }else if(format.equalsIgnoreCase("SVG")){
        	WebUtils.setSVGContext(res, name);
        	exporter = new SVGExporter();
        	recordType = DeclareRecordType.EXPORT_TYPE_SVG;
        }else if(format.equalsIgnoreCase("CSV")){
        	WebUtils.setCSVContext(res, name);
        	exporter = new CSVExporter();
        	recordType = DeclareRecordType.EXPORT_TYPE_CSV;
        }else if(format.equalsIgnoreCase("Text")){
        	WebUtils.setTextContext(res, name);
        	exporter = new TextExporter();
        	recordType = DeclareRecordType.EXPORT_TYPE_TEXT;
        }else if(format.equalsIgnoreCase("image")){
            //图片共5种
        	DeclareRecordType[] types = new DeclareRecordType[]{
        		DeclareRecordType.EXPORT_TYPE_IMAGE_PNG, 
        		DeclareRecordType.EXPORT_TYPE_IMAGE_JPG, 
        		DeclareRecordType.EXPORT_TYPE_IMAGE_GIF,
        		DeclareRecordType.EXPORT_TYPE_IMAGE_BMP, 
        		DeclareRecordType.EXPORT_TYPE_IMAGE_WBMP
        	};
        	
        	// extype is compared case-insensitively with each type's string; a null or unmatched
        	// value keeps index 0, so PNG is the default.
        	String extype = WebUtils.getHTTPRequestParameter(req, "extype");
        	int index = 0;
        	if(extype != null){
	        	for(int i = 0; i < types.length; i++){
	        		if(extype.equalsIgnoreCase(types[i].getTypeString())){
	        			index = i;
	        			break;
	        		}
	        	}
        	}
        	String type = types[index].getTypeString();
        	WebUtils.setImageContext(res, name, type);        	
        	exporter = new ImageExporter(type, 192);
        	//记录下导出的文件类型
        	recordType = types[index];
        }else if(format.equalsIgnoreCase("cpt")){
        	// With no __filename__ parameter, the DATEFORMAT1 date is appended after a '/', and
        	// then every '/' in the name, those inside the date included, becomes '_'.
        	if (StringUtils.isEmpty(WebUtils.getHTTPRequestParameter(req, "__filename__"))) {
        		name += "/" + DateUtils.DATEFORMAT1.format(new Date());
        		name = name.replaceAll("\\/", "_");
        	}
        	WebUtils.setCPTContext(res, name);
        	exporter = new CPTExporter();
        	recordType = DeclareRecordType.EXPORT_TYPE_CPT;
        }else{
        	 // An unrecognized format goes to the error handler and returns before any exporter
        	 // runs, so genpdfprint is left as it was.
        	 ErrorHandlerHelper.getErrorHandler().error(req, res, "Cannot recognize the specifed export format:" 
      			   + format + "," + "\n" + "The correct format can be PDF,Excel,Word,SVG,CSV,Text or Image.");
        	 return;
        }
        OutputStream out = res.getOutputStream();
        // An export failure is logged and passed to the error handler with the same response,
        // whose stream has already been obtained.
        try {
        	LogUtils.exportAndLogRecord(exporter, out, sessionInfor, recordType);
        }  catch(Exception ex) {
        	FRContext.getLogger().error(ex.getMessage(), ex);
            ErrorHandlerHelper.getErrorHandler().error(req, res, ex);
        }
        // An IOException on flush or close is swallowed so the reset below still runs.
        try {
        	out.flush();
        	out.close();
        }  catch(IOException ei) {
        	//ignore
	    }
        // Runs for every recognized format, not only PDF.
        sessionInfor.setAttribute("genpdfprint", new Boolean(false));
    }
}
