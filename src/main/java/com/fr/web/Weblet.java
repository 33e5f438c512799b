package com.fr.web;

import com.fr.web.core.SessionIDInfor;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * What a request names with reportlet, resultlet, formlet or chartlet: it makes the session that
 * the later requests of the page work on.
 */
public interface Weblet {

    /**
     * Creates the session of the request.
     *
     * @param req          the request
     * @param remoteAddress the address the request came from
     * @param parameterMap the parameters the session is executed with
     * @return the new session, its id is set by the caller
     */
    public SessionIDInfor createSessionIDInfor(HttpServletRequest req, String remoteAddress, Map parameterMap) throws Exception;

    /**
     * True for a form.
     */
    public boolean isForm();

    /**
     * True for a chart.
     */
    public boolean isChart();
}
