package com.fr.privilege.filter.core;

import com.fr.base.Inter;
import com.fr.privilege.manager.PrivilegeManager;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The outcome of a privilege check: whether access is permitted, and what to do with the
 * response when it is not.
 */
public abstract class PrivilegeVote {

    /**
     * Access is granted; nothing is done to the response.
     */
    public static final PrivilegeVote SUCCESS = new PrivilegeVote() {
        public boolean isPermitted() {
            return true;
        }

        // Leaves the response untouched.
        public void action(HttpServletRequest req, HttpServletResponse res) throws Exception {
        }

        public String toString() {
            return "VOTE:SUCCESS";
        }
    };

    /**
     * No user has signed in: the user is sent to the sign-in page, with the address asked for as
     * fr_from, where the sign-in then leads.
     */
    public static final PrivilegeVote MP_AUTH_ERROR = new PrivilegeVote() {
        public boolean isPermitted() {
            return false;
        }

        public void action(HttpServletRequest req, HttpServletResponse res) throws Exception {
            String url = PrivilegeManager.getInstance().getUi().createURL(req, res);
            String from = req.getRequestURL() + (req.getQueryString() == null ? "" : "?" + req.getQueryString());
            // The sign-in URL may already carry a query, so fr_from is joined with "&" in that
            // case and "?" otherwise. The whole requested address, query included, is encoded as
            // one value, so its own "&" and "=" survive the trip.
            res.sendRedirect(url + (url.indexOf('?') < 0 ? "?" : "&") + "fr_from=" + java.net.URLEncoder.encode(from, "UTF-8"));
        }

        public String toString() {
            return "VOTE:MP_AUTH_ERROR";
        }
    };

    /**
     * A signed-in user whose roles do not reach the resource.
     */
    public static final PrivilegeVote MP_ROLE_ERROR = new PrivilegeVote() {
        public boolean isPermitted() {
            return false;
        }

        // Answers 403 with a localized message instead of redirecting to sign-in.
        public void action(HttpServletRequest req, HttpServletResponse res) throws Exception {
            res.sendError(HttpServletResponse.SC_FORBIDDEN, Inter.getLocText("Platform_No_Privilege"));
        }

        public String toString() {
            return "VOTE:MP_ROLE_ERROR";
        }
    };

    /**
     * A signed-in user who is not the root manager asks for the platform.
     */
    public static final PrivilegeVote MP_AUTH_Platform_ERROR = new PrivilegeVote() {
        public boolean isPermitted() {
            return false;
        }

        // Gives the same 403 answer as MP_ROLE_ERROR; the separate vote only tells the two cases
        // apart, as toString shows.
        public void action(HttpServletRequest req, HttpServletResponse res) throws Exception {
            res.sendError(HttpServletResponse.SC_FORBIDDEN, Inter.getLocText("Platform_No_Privilege"));
        }

        public String toString() {
            return "VOTE:MP_AUTH_Platform_ERROR";
        }
    };

    /**
     * Whether access is permitted.
     */
    public abstract boolean isPermitted();

    /**
     * Acts on the response for this vote.
     */
    public abstract void action(HttpServletRequest req, HttpServletResponse res) throws Exception;
}
