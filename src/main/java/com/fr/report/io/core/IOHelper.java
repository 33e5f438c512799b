package com.fr.report.io.core;

import com.fr.base.ColumnRow;
import com.fr.base.FRFont;
import com.fr.base.Inter;
import com.fr.base.dav.Env;
import com.fr.base.xml.XMLableReader;
import com.fr.log.FRLogManager;
import com.fr.report.AnalyECReport;
import com.fr.report.AnalyRWorkBook;
import com.fr.report.PageRWorkBook;
import com.fr.report.Report;
import com.fr.report.ReportSettings;
import com.fr.report.ResultWorkBook;
import com.fr.report.TemplateReport;
import com.fr.report.WorkBook;
import com.fr.report.WorkSheet;
import com.fr.report.form.Form;
import com.fr.report.io.TemplateImporter;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.io.xml.SynchronizedFrozenColumnRow;
import com.fr.report.io.xml.SynchronizedReportSettings;
import com.fr.util.Utils;
import com.fr.web.ChartWorkBook;

import java.awt.Color;
import java.awt.Font;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Helpers for reading templates and results and for building CSS.
 */

public class IOHelper {
	
    /**
     * Cached IO classes, loaded by name on first use in generateObjectByStream and compared with
     * the caller's class; each stays null until then.
     */
    static Class chartBookIOClass, formIOClass, resultWorkBookIOClass;


    /**
     * Holds static helpers only, so no instances are made.
     */
    private IOHelper() {
    }  


    /** <p>Builds the CSS text for a font.</p>
	 * @param font the font
	 */
    public static String createCSSFont(Font font) {
	    // A null font gives empty text, so callers can append the result without checking.
	    if (font == null) {
	    	return "";
	    }

	    // Example: a bold 12-point font named Arial gives
	    // "font-family:Arial;font-size:12pt;font-weight:bold;".
	    StringBuffer fontCssBuf = new StringBuffer();
	    fontCssBuf.append("font-family:").append(font.getName()).append(';');
	    fontCssBuf.append("font-size:").append(font.getSize()).append("pt;");

	    if (font.isBold()) {
	    	fontCssBuf.append("font-weight:bold;");
	    }
	    if (font.isItalic()) {
	    	fontCssBuf.append("font-style:italic;");
	    }

	    // Color and text-decoration come only from FRFont; a plain AWT Font gets neither.
	    if (font instanceof FRFont) {
	        FRFont frFont = (FRFont) font;

	        fontCssBuf.append("color:").append(Utils.javaColorToCSSColor(frFont.getForeground())).append(';');
	        fontCssBuf.append("text-decoration:");

	        // For an FRFont, text-decoration is always written, as "none" when neither line is
	        // set. With both set the value is " line-through  underline". Any non-zero underline
	        // style maps to a plain underline.
	        if (frFont.isStrikethrough() || frFont.getUnderline() != 0) {
	            if (frFont.isStrikethrough()) {
	            	fontCssBuf.append(" line-through ");
	            }

	            if (frFont.getUnderline() != 0) {
	            	fontCssBuf.append(" underline");
	            }
	        } else {
	        	fontCssBuf.append(" none");
	        }

	        fontCssBuf.append(';');

	        // Subscript and superscript both map to small-caps; no vertical offset is written.
	        if (frFont.isSubscript() || frFont.isSuperscript()) {
	        	fontCssBuf.append("font-variant:small-caps;");
	        }
	    }

	    return fontCssBuf.toString();
	}

	  /** <p>Builds the CSS text for one border.</p>
	 * @param dire border direction
	 * @param border_width border style
	 * @param color border color
	 */
	public static String createCSSBorder(int dire, int border_width, Color color) {
	    // Converts the color, then delegates, so both overloads emit the same text for the same
	    // color.
	    return createCSSBorder(dire, border_width, Utils.javaColorToCSSColor(color));
	}

	  /** <p>Builds the CSS text for one border.</p>
	 * @param dire border direction
	 * @param border_width border style
	 * @param border_color border color as CSS text
	 */
	public static String createCSSBorder(int dire, int border_width, String border_color) {
	    StringBuffer borderBuffer = new StringBuffer();
	    String directionString = "border";
	    
	    // Direction codes are 1 top, 2 left, 3 bottom and 4 right. Any other value keeps the plain
	    // "border" prefix, which covers all four sides.
	    if (dire == 1) {
	        directionString += "-top";
	    } else if (dire == 4) {
	        directionString += "-right";
	    } else if (dire == 3) {
	        directionString += "-bottom";
	    } else if (dire == 2) {
	        directionString += "-left";
	    }

	    // The color is always written. A style code not handled below produces the color only.
	    borderBuffer.append(directionString).append("-color:").append(border_color).append(';');

	    // Code 0 still writes a solid style with width 0px. Example: direction 3 with code 6 gives
	    // "border-bottom-color:...;border-bottom-style:double;border-bottom-width:2px;".
	    if (border_width == 0) {
	        borderBuffer.append(directionString).append("-style:solid;");
	        borderBuffer.append(directionString).append("-width:0px;");
	    } else if (border_width == 1) {
	        borderBuffer.append(directionString).append("-style:solid;");
	        borderBuffer.append(directionString).append("-width:1px;");
	    } else if (border_width == 2) {
	        borderBuffer.append(directionString).append("-style:solid;");
	        borderBuffer.append(directionString).append("-width:2px;");
	    } else if (border_width == 5) {
	        borderBuffer.append(directionString).append("-style:solid;");
	        borderBuffer.append(directionString).append("-width:3px;");
	    } else if (border_width == 6) {
	        borderBuffer.append(directionString).append("-style:double;");
	        borderBuffer.append(directionString).append("-width:2px;");
	    } else if (border_width == 7) {
	        borderBuffer.append(directionString).append("-style:dotted;");
	        borderBuffer.append(directionString).append("-width:1px;");
	    } else if (border_width == 9 || 
	               border_width == 11) {
	        borderBuffer.append(directionString).append("-style:dotted;");
	        borderBuffer.append(directionString).append("-width:2px;");
	    } else if (border_width == 8 ||
	               border_width == 10 || 
	               border_width == 12 ||
	               border_width == 13) {
	        borderBuffer.append(directionString).append("-style:dashed;");
	        borderBuffer.append(directionString).append("-width:2px;");
	    } else if (border_width == 3 ||
	               border_width == 4 ||
	               border_width == 14) {
	        borderBuffer.append(directionString).append("-style:dashed;");
	        borderBuffer.append(directionString).append("-width:1px;");
	    }

	    return borderBuffer.toString();
	}

    /**
     * Reads a template workbook from a stream.
     *
     * @param is     the input stream
     * @param encode the encoding
     * @return the workbook, or null if the root tag is not known
     * @throws Exception if the stream is missing or cannot be read
     */
    public static WorkBook generateTemplate(InputStream is, String encode)
            throws Exception {
        // Any value left on this thread by an earlier read that did not finish is discarded.
        SynchronizedFrozenColumnRow.getThreadColumnRowList().set(null);
        // A null stream or a missing root tag throws before anything is read.
        XMLableReader xmlableReader = createXMLableReader(is, encode);

        String tgName = createTagName(xmlableReader);

        WorkBook workBook = null;
        if (tgName.equals("WorkBook")) {
            workBook = new WorkBook();
            xmlableReader.readXMLObject(workBook);
        } else if (tgName.equals("Report")) {
			// a single report is wrapped into a new workbook
			TemplateReport report = null;
			String clazz;
			 // The class attribute picks the report type and must name a TemplateReport, otherwise
			 // an exception is thrown. Without the attribute a WorkSheet is used.
			 if((clazz = xmlableReader.getAttrAsString("class", null)) != null){
				 Report r = ReportXMLUtils.readReportFromClassName(clazz);
				 if(r instanceof TemplateReport){
					 report = (TemplateReport)r;
				 }
				 else{
					 throw new Exception("Error Report Class (" + r.getClass().getName() + ") in Template File.");
				 }
			 }
			 		             
			if (report == null){
                report = new WorkSheet();
			}
			
            workBook = new WorkBook();
            // The report is added before its XML is read. The sheet name is replaced with "sheet1"
            // afterwards.
            workBook.addReport("Compatible0651WorkSheet", report);            
            xmlableReader.readXMLObject(report);
            workBook.setReportName(0, "sheet1");
        }

        // Runs after every completed parse, even when the root tag is unknown and null is
        // returned.
        SynchronizedReportSettings.flushSynchronizedReportSettings();
        
		if(workBook != null){
        	// apply the frozen column/row read from the file to every report
        	ColumnRow cr = (ColumnRow) SynchronizedFrozenColumnRow.getThreadColumnRowList().get();
        	// The frozen column/row recorded for this thread during parsing is copied to every
        	// report. Settings are created for any report that has none.
        	if(cr != null){
        	 	for(int i = 0; i < workBook.getReportCount(); i ++){
        	 		if(workBook.getReport(i) != null){
        	 			ReportSettings reportSettings = workBook.getReport(i).getReportSettings();
						if (reportSettings == null) {
							reportSettings = new ReportSettings();
							workBook.getReport(i).setReportSettings(reportSettings);
						}
	    	    		reportSettings.setWriteFrozenColumnRow(cr);
                    }
        	    }	
        	}
        }
        
        // Cleared so that a later read on the same thread does not reuse this value.
        SynchronizedFrozenColumnRow.getThreadColumnRowList().set(null);
        xmlableReader.close();

        return workBook;
    }

    /**
     * Reads a result workbook from a stream.
     *
     * @param is     the input stream
     * @param encode the encoding
     * @return the result workbook, or null if the root tag is not known
     * @throws Exception if the stream is missing or cannot be read
     */
    public static ResultWorkBook generateResult(InputStream is, String encode) throws Exception {
        XMLableReader xmlableReader = createXMLableReader(is, encode);

        String tgName = createTagName(xmlableReader);

        ResultWorkBook workbook = null;
        
        // Both "RWorkBook" and "WorkBook" roots are read as a PageRWorkBook.
        if(tgName.equals("RWorkBook") || tgName.equals("WorkBook")){
            workbook = new PageRWorkBook();
            
            xmlableReader.readXMLObject(workbook);
            
            // analysis reports need an AnalyRWorkBook
			if(workbook.getReport(0) instanceof AnalyECReport){
				AnalyRWorkBook anWorkbook = new AnalyRWorkBook();
				
				// When the first report read is an AnalyECReport, the attributes move into a new
				// AnalyRWorkBook, which replaces the one just read.
				workbook.copyResultBookAttr(anWorkbook);
                
				workbook = anWorkbook;
			}
        } else if (tgName.equals("VRWorkBook")) {
        	workbook = new AnalyRWorkBook();
        	
            xmlableReader.readXMLObject(workbook);
        }
        xmlableReader.close();

        return workbook;
    }

    /**
     * Uses "reportlets" as the directory.
     */
    public static Object generateObjectByStream(Env ev, String fileName, Class objIOClass){
    	return generateObjectByStream(ev, "reportlets", fileName, objIOClass);
    }
    
    /**
     * Reads a file from the environment and builds the object that matches the given IO class.
     * @param ev the environment
     * @param directory the directory of the file
     * @param fileName the file name
     * @param objIOClass the IO class that decides what is built
     * @return Object the object read, or null if the IO class is not known
     */
    public static Object generateObjectByStream(Env ev, String directory, String fileName, Class objIOClass){
		InputStream ins = null;
		Object ret = null;
		try {
            ins = ev.readBean(fileName, directory);
            // A missing file is raised here and then wrapped by the catch below like any other
            // failure.
            if(ins == null){
                throw new java.io.FileNotFoundException(
                        Inter.getLocText("Cannot_Found_Template_File") + ":" + fileName);
            }
            // Order of the checks is chart, form, result. A class matching none of them, or a null
            // class, returns null.
            if(IOHelper.chartBookIOClass == null){
            	IOHelper.chartBookIOClass = IOHelper.loadClass("com.fr.report.io.ChartBookIO");
            }
            if(chartBookIOClass.equals(objIOClass)){
            	ret = new TemplateImporter().generateChartWorkBookByStream(ins);
            }
            else {
                if (IOHelper.formIOClass == null){
                	IOHelper.formIOClass = IOHelper.loadClass("com.fr.report.form.FormIO");
                }
                if(IOHelper.formIOClass.equals(objIOClass)){
                	ret = new TemplateImporter().generateFormByStream(ins);
                }
                else {
                    if (IOHelper.resultWorkBookIOClass == null){
                    	IOHelper.resultWorkBookIOClass = IOHelper.loadClass("com.fr.report.io.ResultWorkBookIO");
                    }
                    if(resultWorkBookIOClass.equals(objIOClass)){
                    	ret = new TemplateImporter().generateResult(ins);
                    }
                }
            }
            ins.close();
        } catch (Exception exp) {
            // The method declares no checked exceptions, so every failure leaves as the packed
            // exception from FRLogManager.
            throw FRLogManager.createLogPackedException(exp);
        } finally {
			// Runs on both success and failure.
			FRLogManager.declareResourceReadEnd();
        }
        return ret;
    }
    
    /**
     * Reads a form from a stream.
     *
     * @param is     the input stream
     * @param encode the encoding
     * @return the form, or null if the root tag is not "Form"
     * @throws Exception if the stream is missing or cannot be read
     */
    public static Form generateForm(InputStream is, String encode) throws Exception {
        XMLableReader xmlableReader = createXMLableReader(is, encode);
        String tgName = createTagName(xmlableReader);

        Form form = null;

        if (tgName.equals("Form")) {
            form = new Form();
            xmlableReader.readXMLObject(form);
        }

        xmlableReader.close();

        return form;
    }

   /**
     * Reads a chart workbook from a stream.
     *
     * @param is     the input stream
     * @param encode the encoding
     * @return the chart workbook, or null if the root tag is not known
     * @throws Exception if the stream is missing or cannot be read
     */
    public static ChartWorkBook generateChartWorkBook(InputStream is, String encode)
            throws Exception {
        XMLableReader xmlableReader = createXMLableReader(is, encode);
        ChartWorkBook workbook = null;
        String tgName = createTagName(xmlableReader);
        // Accepts either ChartWorkBook.XML_TAG or the "ChartTemplate" root.
        if (tgName.equals(ChartWorkBook.XML_TAG) || tgName.equals("ChartTemplate")) {
            workbook = new ChartWorkBook();
            xmlableReader.readXMLObject(workbook);
        }
        xmlableReader.close();
        return workbook;
    }

    /**
     * A null stream is reported with the localized not-found text rather than failing inside
     * InputStreamReader.
     */
    private static XMLableReader createXMLableReader(InputStream is, String encode) throws Exception{
        if (is == null) {
            throw new Exception(Inter.getLocText("Cannot_Found_Template_File") + ".");
        }

        // An unknown encoding name makes InputStreamReader throw UnsupportedEncodingException.
        return XMLableReader.createXMLableReader(new InputStreamReader(is, encode));
    }

    private static String createTagName(XMLableReader xmlableReader) throws Exception{
        String tgName = xmlableReader.getTagName();
        // A missing root tag is reported as a bad template instead of returning null.
        if (tgName == null) {
            throw new Exception(Inter.getLocText("Error_Template_File") + ".");
        }
        return tgName;
    }

	  static Class loadClass(String name){
	  	try{
	  		return Class.forName(name);
	  	}catch(ClassNotFoundException e){
	  		// NoClassDefFoundError is an Error, so it passes through catch (Exception) in
	  		// generateObjectByStream unwrapped.
	  		throw new NoClassDefFoundError(e.getMessage());
	  	}
	  }

}
