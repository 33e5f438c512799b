/*
 * Builds a result workbook from a template packaged as a classpath resource, and brackets the read
 * with the log manager's start and end calls. The resource is resolved through the
 * EmbeddedTplReportlet class, which is looked up by name once and cached in a static field shared
 * by all instances of this class. The stored policy is only exposed through its getter and setter.
 */
package com.fr.web;

import com.fr.log.FRLogManager;
import com.fr.report.ResultWorkBook;
import com.fr.report.io.TemplateImporter;
import com.fr.web.core.ShowWorkBookPolicy;

import java.io.InputStream;

/**
 * 这个类是所有嵌入模板工作簿对象
 */
public class EmbeddedResultResultlet extends Resultlet {
    private String tplPath;
    private ShowWorkBookPolicy policy;

    public EmbeddedResultResultlet(String tplPath, ShowWorkBookPolicy policy) {
        this.tplPath = tplPath;
        this.policy = policy;
    }

    public ResultWorkBook createReport(ReportletRequest req)
            throws ReportletException {
        try {
            FRLogManager.declareResourceReadStart(tplPath);
            try {
                Class clazz = null;
                if (embeddedTplReportletClass == null) {
                    embeddedTplReportletClass = classForName("com.fr.web.EmbeddedTplReportlet");
                    clazz = embeddedTplReportletClass;
                } else {
                    clazz = embeddedTplReportletClass;
                }
                // Class.getResourceAsStream resolves a path without a leading slash relative to
                // the com/fr/web package, and a path starting with / from the classpath root.
                InputStream in = clazz.getResourceAsStream(tplPath);
                TemplateImporter importer = new TemplateImporter();
                ResultWorkBook ret = importer.generateResult(in);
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

    public void setPolicy(ShowWorkBookPolicy sp){
        this.policy = sp;
    }

    public ShowWorkBookPolicy getPolicy(){
        return this.policy;
    }

    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // The lookup failure becomes an Error, so the catch (Exception) blocks in the callers
            // do not wrap it and it propagates as is; the finally blocks still run.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static Class embeddedTplReportletClass = null;
}
