package com.fr.web;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Writes an error to the response of a weblet's request.
 */
public interface ErrorHandler {

    /**
     * There are three forms: the throwable alone, a message alone, or a message with its cause.
     */
    public void error(HttpServletRequest request, HttpServletResponse response, Throwable exception);

    public void error(HttpServletRequest request, HttpServletResponse response, String error);

    public void error(HttpServletRequest request, HttpServletResponse response, String error, Throwable exception);
}
