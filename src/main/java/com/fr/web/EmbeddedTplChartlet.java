/*
 * Loads a chart workbook from a template packaged as a classpath resource and records the template
 * path on it. The lookup class is cached in this class's own static field, separate from the
 * same-named fields in the other embedded classes.
 */
package com.fr.web;

import com.fr.log.FRLogManager;
import com.fr.report.io.TemplateImporter;

import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;

/**
 * 嵌入模板的图表对象
 */
public class EmbeddedTplChartlet extends Chartlet {
	
	private String tplPath;
	
	public EmbeddedTplChartlet(String tplPath) {
		this.tplPath = tplPath;
	}
	
	/**
	 * 创建图表工作簿。从嵌入的模板路径读取并生成图表工作簿。
	 * 
	 * @param req
	 *            请求对象
	 * @exception Exception
	 *                异常
	 * @return 图表工作簿
	 */
	public ChartWorkBook createChartWorkBook(HttpServletRequest req)
			throws Exception {
		try {
			// The finally block below always calls declareResourceReadEnd, pairing it with this
			// start whether the import succeeds or fails.
			FRLogManager.declareResourceReadStart(tplPath);
			try {
				Class clazz = embeddedTplReportletClass == null ? (embeddedTplReportletClass = classForName("com.fr.web.EmbeddedTplReportlet"))
						: embeddedTplReportletClass;
				InputStream in = clazz.getResourceAsStream(tplPath);
				TemplateImporter importer = new TemplateImporter();
				ChartWorkBook ret = importer.generateChartWorkBook(in);
				ret.setPath(tplPath);
				in.close();
				return ret;
			} catch (Exception e) {
				throw FRLogManager.createLogPackedException(e);
			} finally {
				FRLogManager.declareResourceReadEnd();
			}
		} catch (Exception e) {
			// Wraps the failure again as a plain Exception that keeps the message and the cause.
			throw new Exception(e.getMessage(), e);
		}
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
