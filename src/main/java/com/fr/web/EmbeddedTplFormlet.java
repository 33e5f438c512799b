/*
 * Serves a form loaded from a template packaged as a classpath resource, together with a fixed
 * parameter map. createSessionIDInfor merges those parameters into the caller's map and passes it
 * to Formlet. Formlet calls createForm and uses the request's formlet parameter as the sheet name.
 * createForm imports the template and stamps the form with its path.
 */
package com.fr.web;

import com.fr.log.FRLogManager;
import com.fr.report.form.Form;
import com.fr.report.io.TemplateImporter;
import com.fr.web.core.SessionIDInfor;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 这个类是所有嵌入模板表单对象
 */
public class EmbeddedTplFormlet extends Formlet {
	
	private String tplPath;

	private Map parameterMap;

	public EmbeddedTplFormlet(String tplPath) {
		this(tplPath, new HashMap());
	}
	
	public EmbeddedTplFormlet(String tplPath, Map params) {
		this.tplPath = tplPath;
		this.parameterMap = params;
	}
	
	public SessionIDInfor createSessionIDInfor(HttpServletRequest req,
			String sessionID, Map parameterMap) throws Exception {
		// This changes the caller's map: for a key present in both maps, this formlet's value wins
		// because putAll overwrites. The stored map must not be null, or putAll throws
		// NullPointerException.
		parameterMap.putAll(this.getParameterMap());
		return super.createSessionIDInfor(req, sessionID, parameterMap);
	}

    /**
     * 创建模板表单。根据请求对象创建表单对象
     * @param req 请求对象
     * @return 返回创建的表单
     * @throws Exception 异常
     */
    public Form createForm(HttpServletRequest req)
            throws Exception {
        try {
			FRLogManager.declareResourceReadStart(tplPath);
			try {
				Class clazz = embeddedTplReportletClass == null ? (embeddedTplReportletClass = classForName("com.fr.web.EmbeddedTplReportlet"))
						: embeddedTplReportletClass;
				InputStream in = clazz.getResourceAsStream(tplPath);
				TemplateImporter importer = new TemplateImporter();
				Form ret = importer.generateForm(in);
				// Records the template path on the form before it is returned.
				ret.setPath(tplPath);
				in.close();
				return ret;
			} catch (Exception e) {
				throw FRLogManager.createLogPackedException(e);
			} finally {
				FRLogManager.declareResourceReadEnd();
			}
		} catch (Exception e) {
			throw new Exception(e.getMessage(), e);
		}
    }
    
    public Map getParameterMap(){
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
