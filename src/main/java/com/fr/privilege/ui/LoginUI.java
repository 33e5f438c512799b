package com.fr.privilege.ui;

import com.fr.base.XMLable;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The sign-in page users are sent to when they must sign in.
 */
public abstract class LoginUI implements XMLable {

    private static final long serialVersionUID = 2786015346071946178L;

    /**
     * The address of the sign-in page.
     */
    public abstract String createURL(HttpServletRequest request, HttpServletResponse response) throws Exception;

    /**
     * Redirects the response to the sign-in page.
     */
    public void redirect2LoginUI(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Under the servlet API this fails if the response is already committed, and afterwards
        // the response is committed, so callers must write nothing more.
        response.sendRedirect(createURL(request, response));
    }

    public void readXML(XMLableReader reader) {
    }

    public void writeXML(XMLPrintWriter writer) {
    }

    /**
     * A shallow copy; it is enough for subclasses whose fields are only strings.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
