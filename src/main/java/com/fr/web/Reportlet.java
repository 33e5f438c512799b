package com.fr.web;

import com.fr.report.TemplateWorkBook;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.ShowWorkBookPolicy;
import com.fr.web.core.WebUtils;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 模板工作簿Reportlet的基类: it gives the template workbook that a report session executes.
 */
public abstract class Reportlet implements Weblet {

    /**
     * A report session over the template of createReport, shown by the policy of the request.
     * The path of the "reportlet" parameter is kept as the session's book path.
     */
    public SessionIDInfor createSessionIDInfor(HttpServletRequest req, String remoteAddress, Map parameterMap)
            throws ReportletException {
        // createReport runs before the session is built; a ReportletException from it propagates
        // and no session is made.
        return new ReportSessionIDInfor(remoteAddress, parameterMap,
                createReport(AbstractReportletRequest.getInstance(req)), null,
                WebUtils.getHTTPRequestParameter(req, "reportlet"), createWorkBookPolicy(req));
    }

    /**
     * The policy chosen by the op of the request.
     */
    protected ShowWorkBookPolicy createWorkBookPolicy(HttpServletRequest req) {
        // This is protected so a subclass can choose another policy.
        return ShowWorkBookPolicy.getInstance(req, this);
    }

    /**
     * 根据请求创建模板工作簿.
     */
    public abstract TemplateWorkBook createReport(ReportletRequest req) throws ReportletException;

    /**
     * Both flags false mark a report weblet, as opposed to a form or chart.
     */
    public boolean isForm() {
        return false;
    }

    public boolean isChart() {
        return false;
    }
}
