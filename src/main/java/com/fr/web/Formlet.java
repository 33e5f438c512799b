package com.fr.web;

import com.fr.report.form.Form;
import com.fr.web.core.FormSessionIDInfor;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.WebUtils;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 模板表单基类。是所有模板表单Servlet的基类。
 */
public abstract class Formlet implements Weblet {

	/**
	 * 创建对应<code>request</code>的表单会话.
	 * 
	 * @param req
	 *            表单的请求
	 * @param sessionID
	 *            SessionID
	 * @param parameterMap
	 *            参数名对应的参数
	 * @return 会话信息
	 * @throws Exception
	 *             if any errors.
	 */
	public SessionIDInfor createSessionIDInfor(HttpServletRequest req,
			String sessionID, Map parameterMap) throws Exception {
		// The "formlet" request parameter names the sheet, and it may be absent.
		String sheetName = WebUtils.getHTTPRequestParameter(req, "formlet");
		// createForm runs once for each new session, so each session gets its own Form.
		return new FormSessionIDInfor(sessionID, this.createForm(req), sheetName, parameterMap);
	}

	/**
	 * 返回模板<code>Form</code>.
	 * 
	 * @param req
	 *            表单的请求
	 * @return TemplateForm 模板<code>Form</code>.
	 * @throws Exception
	 *             if any errors.
	 */
	public abstract Form createForm(HttpServletRequest req) throws Exception;

	/**
	 * 返回是否是表单.
	 * 
	 * @return 表单返回true
	 */
	public boolean isForm() {
		// The form and chart flags let callers send a Weblet to the right session type without
		// checking its class.
		return true;
	}
	
	/**
	 * 返回是否图表
	 */
	public boolean isChart() {
		return false;
	}

}
