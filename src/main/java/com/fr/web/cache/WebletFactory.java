package com.fr.web.cache;

import com.fr.base.StringUtils;
import com.fr.base.core.ClassLoadUtils;
import com.fr.report.TemplateWorkBook;
import com.fr.web.AbstractReportletRequest;
import com.fr.web.EmbeddedResultResultlet;
import com.fr.web.EmbeddedTplFormlet;
import com.fr.web.EmbeddedTplReportlet;
import com.fr.web.Reportlet;
import com.fr.web.ReportletException;
import com.fr.web.ReportletRequest;
import com.fr.web.Weblet;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.ShowWorkBookPolicy;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Makes the weblets: the embedded ones the services show from the class path, and the reportlet
 * a path names (a template of the current env, or a Reportlet class).
 */
public class WebletFactory {

    public static final String TEMPLATE_SUFFIX = ".cpt";

    private WebletFactory() {
    }

    /**
     * True when the reportlet parameter names a template file of the env.
     */
    public static boolean isTemplateReportletURL(String reportlet) {
        return reportlet != null && reportlet.toLowerCase().endsWith(TEMPLATE_SUFFIX);
    }

    /**
     * The reportlet of a path: a template path gives a reportlet over the cached template; any
     * other path is taken for the name of a Reportlet class. A blank path gives null.
     */
    public static Reportlet initReportletFromPath(String path) throws Exception {
        if (StringUtils.isBlank(path)) {
            return null;
        }
        if (isTemplateReportletURL(path)) {
            return new TemplateReportlet(path);
        }
        Class clazz = ClassLoadUtils.classForName(path.trim());
        Object o = Reportlet.class.isAssignableFrom(clazz) ? clazz.newInstance() : null;
        if (o instanceof Reportlet) {
            return (Reportlet) o;
        }
        throw new ReportletException(path + " is not a Reportlet.");
    }

    /**
     * The weblet of a path, as initReportletFromPath.
     */
    public static Weblet initWebletFromPath(String path) throws Exception {
        return initReportletFromPath(path);
    }

    public static EmbeddedTplReportlet createEmbeddedReportlet(String tplPath, ShowWorkBookPolicy policy) {
        return new EmbeddedTplReportlet(tplPath, policy);
    }

    public static EmbeddedTplReportlet createEmbeddedReportlet(String tplPath, ShowWorkBookPolicy policy, Map parameterMap) {
        return new EmbeddedTplReportlet(tplPath, policy, parameterMap);
    }

    public static EmbeddedResultResultlet createEmbeddedResultlet(String tplPath, ShowWorkBookPolicy policy) {
        return new EmbeddedResultResultlet(tplPath, policy);
    }

    public static EmbeddedTplFormlet createEmbeddedFormlet(String tplPath) {
        return new EmbeddedTplFormlet(tplPath);
    }

    public static EmbeddedTplFormlet createEmbeddedFormlet(String tplPath, Map parameterMap) {
        return new EmbeddedTplFormlet(tplPath, parameterMap);
    }

    /**
     * A reportlet over a template of the env, read through the report cache.
     */
    private static class TemplateReportlet extends Reportlet {
        private final String bookPath;

        TemplateReportlet(String bookPath) {
            this.bookPath = bookPath;
        }

        /**
         * The session keeps this template's path, also when the request named only a session.
         */
        public SessionIDInfor createSessionIDInfor(HttpServletRequest req, String remoteAddress, Map parameterMap)
                throws ReportletException {
            return new ReportSessionIDInfor(remoteAddress, parameterMap,
                    createReport(AbstractReportletRequest.getInstance(req)), null, bookPath, createWorkBookPolicy(req));
        }

        public TemplateWorkBook createReport(ReportletRequest req) throws ReportletException {
            TemplateWorkBook wb = ReportManager.getInstance().getReportEntry(bookPath).getWorkBookTemplate();
            if (wb == null) {
                throw new ReportletException("Can not read the template " + bookPath + ".");
            }
            return wb;
        }
    }
}
