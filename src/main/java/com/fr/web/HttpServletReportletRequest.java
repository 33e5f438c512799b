package com.fr.web;

import com.fr.web.core.WebUtils;

import javax.servlet.http.HttpServletRequest;

/**
 * A reportlet request whose parameters are those of the servlet request (and of its
 * __parameters__ JSON); with no servlet request every parameter is null.
 */
public class HttpServletReportletRequest extends AbstractReportletRequest {

    private HttpServletRequest req;

    public HttpServletReportletRequest(HttpServletRequest req) {
        this.req = req;
    }

    public HttpServletRequest getHttpServletRequest() {
        return req;
    }

    public Object getParameter(String parameterName) {
        // A request built with no servlet request, or a null name, answers null without calling
        // WebUtils.
        if (req == null || parameterName == null) {
            return null;
        }
        return WebUtils.getHTTPRequestParameter(req, parameterName);
    }
}
