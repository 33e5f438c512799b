package com.fr.web.core.service;

import com.fr.web.core.Service;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A service for a single op that needs no report session.
 */
public abstract class NoSessionIDOPService implements Service {

    public abstract void process(HttpServletRequest req, HttpServletResponse res) throws Exception;

    /**
     * The op and sessionID are dropped, so a subclass answers from the request alone.
     */
    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        process(req, res);
    }
}
