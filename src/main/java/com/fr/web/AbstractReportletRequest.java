package com.fr.web;

import javax.servlet.http.HttpServletRequest;

/**
 * Base of the reportlet requests.
 */
public abstract class AbstractReportletRequest implements ReportletRequest {

    /**
     * The reportlet request over the servlet request.
     */
    public static ReportletRequest getInstance(HttpServletRequest req) {
        // Each call makes a new request over the servlet request.
        return new HttpServletReportletRequest(req);
    }
}
