/*
 * Answers print-preview requests whose op starts with "flash_" or equals "png_print": it streams
 * single preview pages as SWF or PNG and writes short text answers about page layout, offsets and
 * print configuration. process dispatches on the exact op string to static handlers, which look up
 * the session from the sessionID parameter where they need one, write the response and close the
 * writer or stream. The static flashPrintable flag, fixed once when the class loads, gates the
 * page and page-info handlers, which throw RegistEditionException when it is false.
 */
package com.fr.web.core.service;

import com.fr.base.BaseUtils;
import com.fr.base.StringUtils;
import com.fr.base.core.A;
import com.fr.base.core.list.IntList;
import com.fr.base.file.ConfigManager;
import com.fr.log.DeclareRecordType;
import com.fr.report.ArrayPageSet;
import com.fr.report.LogUtils;
import com.fr.report.PaperSetting;
import com.fr.report.PaperSize;
import com.fr.report.ReportPage;
import com.fr.report.ReportSettings;
import com.fr.report.core.RegistEditionException;
import com.fr.report.io.SWFExporter;
import com.fr.web.RepositoryDeal;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.WebUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p>
 * Description: use flash to print report will use this servlet.
 */
public class FlashPrintService extends NoSessionIDService {

	/**
	 * The static block below overwrites this initial true; only the two page handlers read it.
	 */
	private static boolean flashPrintable = true;

    static {
        flashPrintable = (com.fr.base.core.util.A.A.A(A.B()) && com.fr.base.core.util.A.A.___2.E());
    }

    /**
     * Single shared instance; the constructor is private.
     */
    private static FlashPrintService FLASHPRINT_SERVICE = new FlashPrintService();

    private FlashPrintService() {

    }

    public static FlashPrintService getInstance() {
        return FLASHPRINT_SERVICE;
    }


    /**
     * Any "flash_" op is accepted even when process has no branch for it, and such a request then
     * gets no output.
     */
    public boolean accept(String op) {
        return op.startsWith("flash_") || op.equals("png_print");
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
        // Branches match whole op strings; "flash_print" streams SWF and "png_print" streams PNG
        // through the same page handler.
        if(op.equals("flash_getflashprintsetting")) {
            dealWithGetFlashPrintSetting(res);
            // 获取flash 安装路径
        } else if(op.equals("flash_getflashinstallpath")) {
            dealWithGetFlashInstallPath(req,res);
        } else if(op.equals("flash_getpageinfo")){
        	dealWithGetPageInfo(req,res);
        } else if(op.equals("flash_print")) {            
        	dealWithPaintReportPage(req, res, true);
        } else if(op.equals("png_print")){
        	// 使用png格式输出
        	dealWithPaintReportPage(req, res, false);
        } else if(op.equals("flash_fit_paper")) {
            dealWithGetFlashFitPaper(res);
        }
    }

    /**
     * 输出打印预览的单页, swf或png格式
     * 
     * @param req
     * @param res
     * @throws Exception
     */
    public static void dealWithPaintReportPage(HttpServletRequest req, HttpServletResponse res, boolean isSwf) throws Exception {
        // The check runs before any header is set or the session is looked up.
        if(!flashPrintable){
            throw new RegistEditionException(com.fr.base.core.util.A.A.___2, true);
        }

        // The second Cache-Control call replaces the first.
        res.setHeader("Cache-Control", "private");
        res.setHeader("Cache-Control", "max-age=1");
        String suid = WebUtils.getHTTPRequestParameter(req, "sessionID");
        // pageIndex stays 0 when pn is absent; otherwise the parsed value goes unchanged to
        // getPrintPreviewReportPage.
        int pageIndex = 0;
        String pn = WebUtils.getHTTPRequestParameter(req, "pn");
        if (pn != null) {
            // "pn" is the page number from 1; a non-numeric value throws NumberFormatException.
            pageIndex = Integer.parseInt(pn);
        }
        ReportSessionIDInfor sessionInfor = (ReportSessionIDInfor)SessionDealWith.getSessionIDInfor(suid);
        // An unknown session gets the text "done" instead of a page.
        if(sessionInfor == null){
            resFlashDone(res);
            return;
        }
        // Unlike PDF export, offsets are always applied here before the preview page is fetched.
        SetPrinterOffsetService offsetService = new SetPrinterOffsetService();
        float[] offset = offsetService.getOffsetBySessionIDInfor(sessionInfor);
        sessionInfor.setoffset(offset);
        ReportPage page = sessionInfor.getPrintPreviewReportPage(pageIndex);
        OutputStream out = res.getOutputStream();
        // SWF output wraps the page in a one-element ArrayPageSet; PNG output rasterizes it with
        // toImage.
        if (isSwf) {
            res.setContentType("application/x-shockwave-flash");
            SWFExporter ex = new SWFExporter();      
            ex.export(out, new ArrayPageSet(new ReportPage[]{page}, false));
        } else {
        	res.setContentType("image/png");
        	BaseUtils.writeImage(page.toImage(), "png", out);
        }
        out.flush();
        try {
        	out.close();
        }  catch(IOException ei) {
        	//ignore
	    }
        // Printing is logged only after the page is written and only when __flashfirstpm__ is
        // present, read with plain getParameter.
        if(req.getParameter("__flashfirstpm__") != null){
        	LogUtils.recordPrintInfo(sessionInfor.getBookPath(), sessionInfor.getParameterMap4Execute4Consisent(), 
        			DeclareRecordType.PRINT_TYPE_FLASH, sessionInfor);
        }

    }

    /**
     * Writes the layout string described below. For example, if the print page count is 1, one
     * report has 1 chain page with toPixI(72) height 842 and width 595, and both offsets are 0,
     * the output is "1;1:842,595?0.0;0.0".
     */
    public static void dealWithGetPageInfo(HttpServletRequest req, HttpServletResponse res) throws Exception{
    	PrintWriter out = WebUtils.createPrintWriter(res);
    	 if(!flashPrintable){
    	     throw new RegistEditionException(com.fr.base.core.util.A.A.___2, true);
    	 }

    	String suid = WebUtils.getHTTPRequestParameter(req, "sessionID");
    	ReportSessionIDInfor sessionInfor = (ReportSessionIDInfor)SessionDealWith.getSessionIDInfor(suid);
    	
    	//结构为 3;1:300,400&2:200,300?100;100
    	//总页数之后,&隔开各个sheet,每个sheet为 页数:页面大小
    	//最后是偏移量
    	StringBuffer buffer = new StringBuffer();
    	buffer.append(sessionInfor.getPrintPageCount());
    	
    	SetPrinterOffsetService offsetService = new SetPrinterOffsetService();
        float[] offset = offsetService.getOffsetBySessionIDInfor(sessionInfor);
    	
    	// The per-sheet part is written only when the chain list exists and has one entry per
    	// report; otherwise the output is just the page count followed by the offsets.
    	IntList printChainPage = sessionInfor.getPrintPageSetChainPageInfo();
    	//因为有空的workbook的存在，所以这里要有一次判断
    	if(printChainPage != null && printChainPage.size() == sessionInfor.getWorkBook2Show().getReportCount()){
    		for(int i = 0, len = printChainPage.size(); i < len; i++){
    			ReportSettings settings = sessionInfor.getReport2Show(i).getReportSettings();
    			// A missing ReportSettings or PaperSetting falls back to defaults so the sizes can
    			// still be computed.
    			if(settings == null) settings = ReportSettings.DEFAULTSETTINGS;
    			
    			PaperSetting ps = settings.getPaperSetting();
    			if(ps == null) ps = new PaperSetting();
    			
    			PaperSize size = ps.getPaperSize();
    			// Orientation 1 keeps the paper's height and width as given; any other value swaps
    			// them.
    			int height = 0, width = 0;
    			//横向
    			if(ps.getOrientation() == 1){
    				height = size.getHeight().toPixI(72);
    				width = size.getWidth().toPixI(72);
    			} else {
    				height = size.getWidth().toPixI(72);
    				width = size.getHeight().toPixI(72);
    			}
    			// The first sheet is preceded by ';' and each later one by '&'.
    			if(i == 0)
    				buffer.append(';');
    			else
    				buffer.append('&');
    			buffer.append(printChainPage.get(i)).append(':').append(height).append(',').append(width);
    		}
    	}
    	
    	// Reads offset[0] and offset[1], so the offset array needs at least two elements.
    	buffer.append('?').append(offset[0]).append(';').append(offset[1]);
    	out.write(buffer.toString());
    	out.flush();
    	out.close();
    }

    /**
     * Sent in place of a page when the session cannot be found.
     */
    private static void resFlashDone(HttpServletResponse res) throws Exception{
        res.setContentType("text/plain");
    	PrintWriter out = WebUtils.createPrintWriter(res);
    	out.print("done");
    	out.flush();
    	out.close();
    }

    public static void dealWithGetFlashPrintSetting(HttpServletResponse res) throws Exception{
        PrintWriter out = WebUtils.createPrintWriter(res);
        // The flag is written as its string form, "true" or "false", with no content type set.
        out.write(ConfigManager.getInstance().isPopupFlashPrintSetting() + "");
        out.flush();
        out.close();
    }


    /**
     * 是否告诉flash插件在打印时按纸张自身的大小进行适应
     * @param res
     * @throws Exception
     */
    public static void dealWithGetFlashFitPaper(HttpServletResponse res) throws Exception{

        PrintWriter out = WebUtils.createPrintWriter(res);
        // Same text form as the print-setting answer.
        out.write(ConfigManager.getInstance().isFitPaper() + "");
        out.flush();
        out.close();

    }

    public static void dealWithGetFlashInstallPath(HttpServletRequest req, HttpServletResponse res) throws Exception {
    	PrintWriter out = WebUtils.createPrintWriter(res);
         String suid = WebUtils.getHTTPRequestParameter(req, "sessionID");
         ReportSessionIDInfor sessionInfor = (ReportSessionIDInfor)SessionDealWith.getSessionIDInfor(suid);
         RepositoryDeal repo = new RepositoryDeal(req, sessionInfor, 96);
         String flashInstallPath = ConfigManager.getInstance().getFlashInstallPath(repo);
         if (StringUtils.isBlank(flashInstallPath)) {
             out.write("");
         } else {
             out.write((req.getScheme() + "://") + req.getServerName() + ":" + req.getServerPort()
                     + req.getContextPath()
                     + flashInstallPath.replace(File.separatorChar, '/'));
         }
         out.flush();
         out.close();
     }

}
