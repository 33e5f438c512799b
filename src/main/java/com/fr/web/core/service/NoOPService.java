package com.fr.web.core.service;

import com.fr.web.core.Service;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A service of a report session that answers with the session alone, whatever its op.
 */
public abstract class NoOPService implements Service {

    public abstract void process(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception;

    /**
     * The op is dropped, so every op of this service goes to the same three-argument process.
     */
    public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
        process(req, res, sessionID);
    }
}
