package com.fr.web;

import com.fr.report.ResultWorkBook;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.ShowWorkBookPolicy;
import com.fr.web.core.WebUtils;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 结果工作簿Resultlet的基类: it gives a workbook already computed, shown as it is.
 */
public abstract class Resultlet implements Weblet {

    /**
     * A report session over the result of createReport; the policy follows the kind of the
     * result workbook.
     */
    public SessionIDInfor createSessionIDInfor(HttpServletRequest req, String remoteAddress, Map parameterMap)
            throws ReportletException {
        // createReport runs here, once for each new session, with the servlet request wrapped as a
        // ReportletRequest; if it throws, no session is made.
        ResultWorkBook rwb = createReport(AbstractReportletRequest.getInstance(req));
        // The workbook must exist first, since the policy is chosen from it.
        return new ReportSessionIDInfor(remoteAddress, parameterMap, rwb, null,
                WebUtils.getHTTPRequestParameter(req, "resultlet"), ShowWorkBookPolicy.getInstance(req, rwb, this));
    }

    /**
     * 根据请求创建结果工作簿.
     */
    public abstract ResultWorkBook createReport(ReportletRequest req) throws ReportletException;

    public boolean isForm() {
        return false;
    }

    public boolean isChart() {
        return false;
    }
}
