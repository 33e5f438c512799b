/*
 * Supplies a shared PrivilegeVote that refuses access. On refusal it stores the URL the client
 * asked for in the session, then sends the client to the sign-in page through an anonymous
 * LoginUI.
 */
package com.fr.fs.privilege.base;

import com.fr.base.core.util.TemplateUtils;
import com.fr.privilege.filter.core.PrivilegeVote;
import com.fr.privilege.ui.LoginUI;
import com.fr.web.core.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p/>
 * 权限投票器.
 */
public class FSPrivilegeVote {

    /**
     * Stateless shared instance: isPermitted always returns false, so action carries all the work
     * of a denial.
     */
    public static final PrivilegeVote FS_AUTH_ERROR = new PrivilegeVote() {

        public boolean isPermitted() {
            return false;
        }

        public void action(HttpServletRequest req, HttpServletResponse res) throws Exception {
            // getSession(true) creates a session when none exists, so the original URL can be kept
            // even on a first, unauthenticated request.
            req.getSession(true).setAttribute("XXX", WebUtils.getOriginalURL(req));
            FSPrivilegeVote.jumpToLoginPage(req, res);
        }

        public String toString() {
            return "VOTE:FS_AUTH_ERROR";
        }
    };

    private static void jumpToLoginPage(HttpServletRequest request, HttpServletResponse response) throws Exception {
        new LoginUI() {
            public String createURL(HttpServletRequest request, HttpServletResponse response) throws Exception {
                // The current time in the query string makes each redirect URL unique, so a cached
                // response is not reused; the servletURL placeholder is filled in by
                // TemplateUtils.render.
                return TemplateUtils.render("${servletURL}?op=fs_signin&_=" + System.currentTimeMillis());
            }
        }.redirect2LoginUI(request, response);
    }

}
