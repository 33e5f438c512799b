/*
 * Sends users to the server's built-in sign-in page: the request's servlet URL with the
 * op=auth_loginui query appended.
 */
package com.fr.privilege.ui;

import com.fr.web.core.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The server's own sign-in page (op=auth_loginui).
 */
public class EmbeddedLogin extends LoginUI {

    private static final long serialVersionUID = -7400930128340722551L;

    public String createURL(HttpServletRequest request, HttpServletResponse response) throws Exception {
        return WebUtils.createServletURL(request) + "?op=auth_loginui";
    }
}
