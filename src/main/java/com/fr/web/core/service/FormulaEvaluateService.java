/*
 * Evaluates a formula sent by the browser against the session's data and returns it as JSON under
 * a result key. A new Calculator receives the session's table data source, stored under the
 * TableDataSource class object, and the session's namespace, and then evaluates the expression
 * parameter.
 */
package com.fr.web.core.service;

import com.fr.base.core.json.JSONObject;
import com.fr.report.script.Calculator;
import com.fr.report.script.core.parser.UtilEvalError;
import com.fr.web.core.Service;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.WebUtils;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FormulaEvaluateService implements Service {
	private static FormulaEvaluateService FORMULA_EVALUATE_SERVICE = new FormulaEvaluateService();
	
	private FormulaEvaluateService() {}
	
	public static FormulaEvaluateService getInstance() {
		return FORMULA_EVALUATE_SERVICE;
	}
	
	/**
	 * Matches the order name regardless of case.
	 */
	public boolean accept(String order) {
		return "remote_evaluate".equalsIgnoreCase(order);
	}
	
	public void process(HttpServletRequest request, HttpServletResponse response,
								  String order, String sessionID) throws Exception {
		String expression = WebUtils.getHTTPRequestParameter(request, "expression");
		Object result = null;
		// A UtilEvalError from evaluation is swallowed and leaves result null; other exceptions
		// propagate, and no JSON is written.
		try {
            Calculator c = Calculator.createCalculator();
            SessionIDInfor info = SessionDealWith.getSessionIDInfor(sessionID);
            // The Class key is looked up by name on first use and then kept in the static field.
            c.setAttribute(tableDataSourceClass == null ? (tableDataSourceClass = classForName("com.fr.data.TableDataSource")) : tableDataSourceClass, info.getTableDataSource());
            c.pushNameSpace(SessionIDInfor.asNameSpace(sessionID));
            result = c.evalValue(expression);
        } catch (UtilEvalError utilEvalError) {
            //ignore
        }

		PrintWriter out = WebUtils.createPrintWriter(response);
		JSONObject jsonResult = new JSONObject();
		jsonResult.put("result", result); 
		jsonResult.write(out);
		out.flush();
		out.close();
	}

    static Class tableDataSourceClass;

    /**
     * Turns a missing class into NoClassDefFoundError, an unchecked error, so callers need no
     * checked handling.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
