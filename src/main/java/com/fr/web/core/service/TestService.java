/*
 * Provides a singleton service that needs no report session and handles two actions. "test" writes
 * an install-check page with the requesting browser's details, HTML-escaped. "get_jsession_id"
 * writes the current HTTP session id, or an empty string, without creating a session. The static
 * helper dealWithUnresolvableOperation writes an escaped message for an action nobody handled.
 */
package com.fr.web.core.service;

import com.fr.web.Browser;
import com.fr.web.core.WebUtils;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class TestService extends NoSessionIDService {


	/**
	 * Private so that getInstance's single instance is the only one.
	 */
	private TestService() {

	}

	private static TestService TEST_SERVICE = new TestService();

	public static TestService getInstance() {
		return TEST_SERVICE;
	}

	public boolean accept(String name) {
		return "test".equals(name) || "get_jsession_id".equals(name);	
 	}

    public void process(HttpServletRequest req, HttpServletResponse res,
			String name) throws Exception {
    	if(name.equals("test")) {
			dealWithTest(req, res);
		}else if(name.equals("get_jsession_id")) {
			returnCurrentJSessionID(req, res);
		}
    }
    
	private static void dealWithTest(HttpServletRequest req, HttpServletResponse res) throws IOException {
		Browser browser = Browser.resolve(req);
		PrintWriter writer = WebUtils.createPrintWriter(res);
		writer.println("ReportServer installed successfully!");
		writer.println("<table><tbody>");

		// Header-derived values are escaped before being written into the HTML table.
		writer.print("<tr><td>UserAgent</td><td>" + escapeHTML(browser.getUserAgent()) + "</td></tr>");
		writer.print("<tr><td>Browser</td><td>" + escapeHTML(String.valueOf(browser.getBrowser())) + "</td></tr>");
		writer.print("<tr><td>Version</td><td>" + escapeHTML(String.valueOf(browser.getVersion())) + "</td></tr>");

		writer.println("</tbody></table>");
		writer.flush();
		writer.close();
	}

	// 转义请求头中的HTML特殊字符
	private static String escapeHTML(String text) {
		// Null is returned unchanged, so the concatenating caller prints "null".
		if (text == null) {
			return null;
		}
		// Replaces the five HTML-special characters with entities, e.g. <a href='x'> becomes &lt;a
		// href=&#39;x&#39;&gt;.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '<': sb.append("&lt;");
				break;
			case '>': sb.append("&gt;");
				break;
			case '&': sb.append("&amp;");
				break;
			case '"': sb.append("&quot;");
				break;
			case '\'': sb.append("&#39;");
				break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	public static void dealWithUnresolvableOperation(HttpServletResponse res, String op) throws IOException {
		PrintWriter writer = WebUtils.createPrintWriter(res);
		// The requested op name is escaped before it is echoed back.
		writer.println("Unresolvable Operation:" + escapeHTML(op));

		writer.flush();
		writer.close();
	}
	
	
	private static void returnCurrentJSessionID(HttpServletRequest req, HttpServletResponse res)
			throws Exception {
		// getSession(false) never creates a session, so a client without one gets an empty body.
		HttpSession session = req.getSession(false);
		PrintWriter writer = WebUtils.createPrintWriter(res);
		String jsessionid = session == null ? "" : session.getId();
		writer.write(jsessionid);
		writer.flush();
		writer.close();
	}
}
