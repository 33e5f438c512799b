/*
 * Sends users to a sign-in page of their own. The stored path is rendered as a template, with the
 * current request's servlet URL bound to servletURL. The path is read from and written to a
 * loginPath XML attribute.
 */
package com.fr.privilege.ui;

import com.fr.base.core.util.TemplateUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.web.core.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A sign-in page of the user's own, at a path that may name ${servletURL}.
 */
public class CustomLogin extends LoginUI {

    private static final long serialVersionUID = 5102957763528170134L;

    private String loginPath;

    public CustomLogin() {
    }

    public CustomLogin(String loginPath) {
        this.loginPath = loginPath;
    }

    public String getLoginPath() {
        return loginPath;
    }

    public void setLoginPath(String loginPath) {
        this.loginPath = loginPath;
    }

    public String createURL(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // With a path of "${servletURL}/login.jsp", this gives the request's servlet URL followed
        // by "/login.jsp".
        return TemplateUtils.render(loginPath, "servletURL", WebUtils.createServletURL(request));
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            // A missing attribute leaves loginPath null.
            loginPath = reader.getAttrAsString("loginPath", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // A null path writes no attribute, so reading the file back gives null again.
        if (loginPath != null) {
            writer.attr("loginPath", loginPath);
        }
    }
}
