/*
 * Handles the "dbcommit" web operation by parsing an XML commit configuration from the request and
 * running it against the database. When the session shows a write workbook, its first report and
 * template workbook are bound into a new calculator, and request parameters are pushed as a
 * namespace for the commit. The feedback goes back as JSON, or as the text "success" when there is
 * none.
 */
package com.fr.web.core.service;

import com.fr.base.xml.BaseXMLUtils;
import com.fr.data.DBFeedback;
import com.fr.report.TemplateWorkBook;
import com.fr.report.WriteReport;
import com.fr.report.WriteWorkBook;
import com.fr.report.script.Calculator;
import com.fr.report.script.ParameterMapNameSpace;
import com.fr.report.write.DBCommitWrapper;
import com.fr.report.write.DBManipulation;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 填报 提交数据库服务.
 */
public class DBCommitService extends NoSessionIDOPService {
	
	private static DBCommitService service = null;
	
	/**
	 * Creates the shared instance on first call and returns the same one afterward.
	 */
	public static DBCommitService getInstance(){
		if (service == null){
			service = new DBCommitService();
		}
		return service;
	}

	public static final String ARG_XMLCONF = "xmlconf";
	//客户端传过来的XmlConf是基于这个ReportSessionIDInfor中的witeWorkBook
	public static final String ARG_SESSIONID = "sessionID";
	 
	public boolean accept(String op) {
		return "dbcommit".equals(op);
	}

	public void process(HttpServletRequest req, HttpServletResponse res) throws Exception {
		String xmlconf = WebUtils.getHTTPRequestParameter(req, ARG_XMLCONF);
		// With no configuration the method returns without writing any response body.
		if (xmlconf == null) {
			return;
		}

		// The session is looked up by the "sessionID" request parameter and cast to report session
		// info.
		ReportSessionIDInfor sessionIDInfor = (ReportSessionIDInfor) SessionDealWith
				.getSessionIDInfor(WebUtils.getHTTPRequestParameter(req, DBCommitService.ARG_SESSIONID));
		
		Calculator c = Calculator.createCalculator();
        
		// For any other workbook type, no report or template is bound to the calculator.
		if (sessionIDInfor.getWorkBook2Show() instanceof WriteWorkBook){
			WriteWorkBook wwb = (WriteWorkBook)sessionIDInfor.getWorkBook2Show();
        	TemplateWorkBook twb = sessionIDInfor.getWorkBookDefine();
        	WriteReport report = wwb.getWriteReport(0);
        	// The class objects are resolved on first use and cached in the static fields below.
        	c.setAttribute(reportClass == null ?
                    (reportClass = classForName("com.fr.report.Report")) : reportClass, report);
			c.setAttribute(templateWorkBookClass == null ?
                    (templateWorkBookClass = classForName("com.fr.report.TemplateWorkBook")) : templateWorkBookClass, twb);
		}
		
		DBManipulation dbManipulation = (DBManipulation) BaseXMLUtils.readStringAsXMLable(xmlconf, new DBManipulation());
        ParameterMapNameSpace pmns = ParameterMapNameSpace.create(WebUtils.parameters4SessionIDInfor(req));
        // The parameter namespace is active only around the commit call.
        c.pushNameSpace(pmns);
        DBFeedback feedback = DBCommitWrapper.commit2dbAndFeedback(c, dbManipulation);
        c.removeNameSpace(pmns);
        
        PrintWriter writer = WebUtils.createPrintWriter(res);
        // A null feedback is reported as the literal "success".
        writer.write(feedback != null ? feedback.toJSON().toString() : "success");
        writer.flush();
        writer.close();
	}
	
	static Class templateWorkBookClass;
    static Class reportClass;
    
    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, an unchecked Error, so
     * callers need not declare it.
     */
    static Class classForName(String className){
    	try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
    }

}
