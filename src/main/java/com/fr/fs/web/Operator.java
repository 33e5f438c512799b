/*
 * Contract for request handlers that act on a named op string.
 */
package com.fr.fs.web;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface Operator {

    public void action(HttpServletRequest req, HttpServletResponse res, String op) throws Exception;
}
