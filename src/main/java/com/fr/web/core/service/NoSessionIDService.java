package com.fr.web.core.service;

import com.fr.web.core.Service;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A service that needs no report session: it answers with the op alone.
 */
public abstract class NoSessionIDService implements Service {

    public abstract void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception;

    /**
     * The sessionID is dropped, so a subclass answers from the request and the op.
     */
    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        process(req, res, op);
    }
}
