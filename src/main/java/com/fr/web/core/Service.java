package com.fr.web.core;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A part of the server that answers the requests whose op it accepts.
 */
public interface Service {

    /**
     * True when this service answers requests that carry the given op.
     */
    boolean accept(String op);

    void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception;
}
