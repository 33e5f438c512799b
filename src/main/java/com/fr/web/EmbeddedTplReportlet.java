/*
 * Serves a report workbook read from a template packaged as a classpath resource, with an optional
 * fixed display policy and a parameter map. The policy goes to FixedPolicyReportlet, which falls
 * back to a policy derived from the request when it is null. createSessionIDInfor merges the
 * stored parameters into the caller's map before delegating, and createReport imports the
 * template. setParameterMap replaces the map used by later sessions.
 */
package com.fr.web;

import com.fr.log.FRLogManager;
import com.fr.report.TemplateWorkBook;
import com.fr.report.WorkBook;
import com.fr.report.io.TemplateImporter;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.ShowWorkBookPolicy;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 这个类是所有嵌入模板工作簿对象
 */
public class EmbeddedTplReportlet extends FixedPolicyReportlet {
	private String tplPath;
	private Map parameterMap;

	/**
	 * 构造器
	 * @param tplPath 模板路径。
	 * @param sp 展现工作簿策略。
	 */
	public EmbeddedTplReportlet(String tplPath, ShowWorkBookPolicy sp) {
		// Uses a fresh empty map, so sessions get no extra parameters unless setParameterMap
		// supplies some.
		this(tplPath, sp, new HashMap());
	}

	/**
	 * 构造器
	 * @param tplPath 模板路径。
	 * @param sp 展现工作簿策略。
	 * @param parameterMap 参数。
	 */
	public EmbeddedTplReportlet(String tplPath, ShowWorkBookPolicy sp,
			Map parameterMap) {
		super(sp);
		this.tplPath = tplPath;
		this.parameterMap = parameterMap;
	}

	/**
	 * 创建一个会话.
	 * 
	 * @param request
	 *            请求
	 * @param sessionID
	 *            传进来的会话ID.
	 * @param parameterMap
	 *            用于中转的参数
	 * @return 返回Session
	 * @throws ReportletException
	 *             Reportlet异常
	 */
	public SessionIDInfor createSessionIDInfor(HttpServletRequest request, String sessionID,
			Map parameterMap) throws ReportletException {
		parameterMap.putAll(this.getParameterMap());
		return super.createSessionIDInfor(request, sessionID, parameterMap);
	}

	/**
	 * 创建模板工作簿。根据请求对象创建模板对象
	 * 
	 * @param req
	 *            请求对象
	 * @return 返回创建的模板工作簿
	 * @throws ReportletException
	 *             异常
	 */
	public TemplateWorkBook createReport(ReportletRequest req) throws ReportletException {
		try {
			// The name looked up is this class itself, so the template path resolves against this
			// class's package.
			Class clazz = embeddedTplReportletClass == null ? (embeddedTplReportletClass = classForName("com.fr.web.EmbeddedTplReportlet"))
					: embeddedTplReportletClass;
			// The stream is opened before declareResourceReadStart, so only the import and the
			// close fall inside the bracket that the finally block ends.
			InputStream in = clazz.getResourceAsStream(tplPath);
			FRLogManager.declareResourceReadStart(tplPath);
			try {
				TemplateImporter importer = new TemplateImporter();
				WorkBook ret = importer.generateWorkBookByStream(in);
				in.close();
				return ret;
			} catch (Exception e) {
				throw FRLogManager.createLogPackedException(e);
			} finally {
				FRLogManager.declareResourceReadEnd();
			}
		} catch (Exception e) {
			throw new ReportletException(e.getMessage(), e);
		}
	}
	
	public void setParameterMap(Map pm) {
		this.parameterMap = pm;
	}

	public Map getParameterMap() {
		return this.parameterMap;
	}

	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	static Class embeddedTplReportletClass = null;
}
