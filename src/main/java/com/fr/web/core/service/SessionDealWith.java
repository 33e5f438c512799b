package com.fr.web.core.service;

import com.fr.base.FRContext;
import com.fr.base.StringUtils;
import com.fr.base.core.LicenseCodec;
import com.fr.base.core.LicenseReader;
import com.fr.base.core.html.Tag;
import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.util.Consts;
import com.fr.web.ParameterConsts;
import com.fr.web.Weblet;
import com.fr.web.cache.WebletFactory;
import com.fr.web.core.ErrorHandlerHelper;
import com.fr.web.core.HTMLWriterUtils;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.WebUtils;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Keeps the sessions of the weblets by their ids: a weblet's request makes a session, the later
 * requests of its page find it by the sessionID parameter. A session not used for its timeout
 * is released and forgotten.
 */
public class SessionDealWith {

    /**
     * The sign-in values of the http session that a new session is executed with.
     */
    private static final String[] HTTP_SESSION_PARAMETERS = new String[]{"fr_username", "fr_authority"};

    /**
     * The timer looks for timed-out sessions once a minute (60 * 1000 ms), with its first run a
     * minute after it starts.
     */
    private static final long CHECK_PERIOD = 60 * 1000L;

    /**
     * Raw map from id to SessionIDInfor. Every read and write holds its lock, and the timer thread
     * uses it too.
     */
    private static final Map SESSIONS = new HashMap();

    /**
     * Ids are drawn from SecureRandom rather than from a predictable sequence.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Made with the first kept session and never stopped here. It is guarded by the SESSIONS lock.
     */
    private static Timer timeoutTimer;

    private SessionDealWith() {
    }

    /**
     * The session of the id, its time updated; null for an id that names none.
     */
    public static SessionIDInfor getSessionIDInfor(String sessionID) {
        if (sessionID == null) {
            return null;
        }
        SessionIDInfor info;
        synchronized (SESSIONS) {
            info = (SessionIDInfor) SESSIONS.get(sessionID);
        }
        // Each lookup counts as use, so a page that keeps asking keeps its session from timing
        // out.
        if (info != null) {
            info.updateTime();
        }
        return info;
    }

    /**
     * True when the id names a live session.
     */
    public static boolean hasSessionID(String sessionID) {
        if (sessionID == null) {
            return false;
        }
        synchronized (SESSIONS) {
            return SESSIONS.containsKey(sessionID);
        }
    }

    /**
     * Makes the weblet's session from the request's parameters (with the sign-in values of the
     * http session) and keeps it. A weblet that fails has its error written to the response,
     * and null is returned.
     */
    public static String generateSessionID(HttpServletRequest req, HttpServletResponse res, Weblet weblet) {
        if (weblet == null) {
            return null;
        }
        // The sign-in values below are added to this map, so they win over request parameters of
        // the same name.
        Map parameterMap = WebUtils.parameters4SessionIDInfor(req);
        // With false, a request without an http session gets none made here and adds no sign-in
        // values.
        HttpSession httpSession = req.getSession(false);
        if (httpSession != null) {
            for (int i = 0; i < HTTP_SESSION_PARAMETERS.length; i++) {
                Object value = httpSession.getAttribute(HTTP_SESSION_PARAMETERS[i]);
                if (value != null) {
                    parameterMap.put(HTTP_SESSION_PARAMETERS[i], value);
                }
            }
        }
        SessionIDInfor info;
        try {
            // A weblet that throws has its error logged and written. One that returns null gives
            // null with nothing written.
            info = weblet.createSessionIDInfor(req, req.getRemoteAddr(), parameterMap);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            ErrorHandlerHelper.getErrorHandler().error(req, res, e);
            return null;
        }
        if (info == null) {
            return null;
        }
        return addSessionIDInfor(info);
    }

    /**
     * Keeps the session under a new id and returns the id.
     */
    public static String addSessionIDInfor(SessionIDInfor info) {
        String sessionID;
        // Drawing the id and putting it in the map under one lock keeps two sessions from getting
        // the same id.
        synchronized (SESSIONS) {
            do {
                // Ids are decimal strings from 0 to Integer.MAX_VALUE - 1, e.g. "1804289383". An
                // id already in use is drawn again.
                sessionID = String.valueOf(RANDOM.nextInt(Integer.MAX_VALUE));
            } while (SESSIONS.containsKey(sessionID));
            info.setSessionID(sessionID);
            info.updateTime();
            SESSIONS.put(sessionID, info);
            // The cleanup timer starts with the first kept session.
            startTimeoutTimer();
        }
        return sessionID;
    }

    /**
     * Releases and forgets the session of the id.
     */
    public static void closeSessionID(String sessionID) {
        SessionIDInfor info;
        synchronized (SESSIONS) {
            // Removed under the lock and released outside it, so a slow release does not hold up
            // other lookups. A null or unknown id removes and releases nothing.
            info = (SessionIDInfor) SESSIONS.remove(sessionID);
        }
        release(info);
    }

    /**
     * The number of live sessions.
     */
    public static int getSessionCount() {
        synchronized (SESSIONS) {
            return SESSIONS.size();
        }
    }

    /**
     * True when a new session would pass the concurrency of the server's licence. With no
     * licence there is no concurrency to pass.
     */
    public static boolean generateSessionID_isPromptRegisted(HttpServletRequest req) {
        int concurrency = licenceConcurrency();
        // Zero, from a missing or unreadable licence, means no limit. With a concurrency of 5, the
        // sixth session is refused while five are live.
        return concurrency > 0 && getSessionCount() >= concurrency;
    }

    /**
     * The session of the request's sessionID; a request with none makes one for the reportlet it
     * names. Null, with the reason written to the response, when there is neither or the
     * licence's concurrency is passed.
     */
    public static String getOrGenerateSessionIDWithCheckRegister(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String sessionID = WebUtils.getHTTPRequestParameter(req, ParameterConsts.SESSION_ID);
        // A live id is returned as it is. A missing or dead one falls through to making a new
        // session.
        if (hasSessionID(sessionID)) {
            return sessionID;
        }
        String reportlet = WebUtils.getHTTPRequestParameter(req, "reportlet");
        // Without a reportlet nothing can be made, so a missing id is reported as timed out.
        if (StringUtils.isBlank(reportlet)) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "SessionID: \"" + sessionID + "\" time out.");
            return null;
        }
        if (generateSessionID_isPromptRegisted(req)) {
            ErrorHandlerHelper.getErrorHandler().error(req, res, "The concurrency of the licence is reached.");
            return null;
        }
        // A path that yields no weblet gives null with nothing written to the response.
        return generateSessionID(req, res, WebletFactory.initReportletFromPath(reportlet));
    }

    /**
     * Writes the registration notice and form when the server holds no licence.
     */
    public static void writeRegistrationDiv(HttpServletRequest req, PrintWriter writer) {
        // Registered means the licence decodes and holds a "deadline". A licence without one still
        // shows the notice.
        if (isRegistered()) {
            return;
        }
        Tag div = new Tag("div").cls("fr-registration")
                .sub(new Tag("span").sub(Consts.APP_NAME + Consts.VERSION + " (unregistered)"));
        Tag form = HTMLWriterUtils.writeRegForm(req);
        if (form != null) {
            div.sub(form);
        }
        div.writeHtml(writer);
    }

    /**
     * One JSON object for each live session: the report's name, the ip and user it was made for
     * and when it started.
     */
    public static List getVisitInforFromSession() throws JSONException {
        List list = new ArrayList();
        // A new format is made on each call because SimpleDateFormat is not thread-safe and this
        // may run on many request threads.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // A copy taken under the lock, so the loop below runs without holding it.
        SessionIDInfor[] infos = sessions();
        for (int i = 0; i < infos.length; i++) {
            SessionIDInfor info = infos[i];
            Object user = info.getParameterValue("fr_username");
            String name;
            try {
                // A title that throws falls back to the session id.
                name = info.getWebTitle();
            } catch (Exception e) {
                name = info.getSessionID();
            }
            // A null name, ip or user becomes "". The startTime is formatted in the JVM's default
            // time zone.
            list.add(new JSONObject().put("name", name == null ? "" : name)
                    .put("ip", info.getRemoteAddress() == null ? "" : info.getRemoteAddress())
                    .put("user", user == null ? "" : user.toString())
                    .put("startTime", format.format(new Date(info.getStartTime())))
                    .put("sessionID", info.getSessionID()));
        }
        return list;
    }

    /**
     * Writes the visit information of the live sessions as a JSON array.
     */
    public static void viewSessions(HttpServletRequest req, HttpServletResponse res) throws Exception {
        JSONArray ja = new JSONArray();
        List list = getVisitInforFromSession();
        for (int i = 0; i < list.size(); i++) {
            ja.put(list.get(i));
        }
        PrintWriter writer = WebUtils.createPrintWriter(res);
        writer.print(ja.toString());
        writer.flush();
        writer.close();
    }

    /**
     * Releases and forgets the sessions that timed out.
     */
    public static void clearTimeoutSessions() {
        // Timed-out sessions are collected and removed under the lock and released after it, so
        // release never runs while SESSIONS is held.
        List timeout = new ArrayList();
        synchronized (SESSIONS) {
            for (Iterator it = SESSIONS.values().iterator(); it.hasNext();) {
                SessionIDInfor info = (SessionIDInfor) it.next();
                if (info.isTimeout()) {
                    timeout.add(info);
                    // Removed through the iterator, because removing from the map while iterating
                    // its values throws ConcurrentModificationException.
                    it.remove();
                }
            }
        }
        for (int i = 0; i < timeout.size(); i++) {
            release((SessionIDInfor) timeout.get(i));
        }
    }

    private static SessionIDInfor[] sessions() {
        synchronized (SESSIONS) {
            return (SessionIDInfor[]) SESSIONS.values().toArray(new SessionIDInfor[SESSIONS.size()]);
        }
    }

    /**
     * Null is ignored. A failing release is logged and not thrown, so one bad session does not
     * stop the others from being cleared.
     */
    private static void release(SessionIDInfor info) {
        if (info == null) {
            return;
        }
        try {
            info.release();
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    // called with SESSIONS held
    private static void startTimeoutTimer() {
        if (timeoutTimer != null) {
            return;
        }
        // A daemon thread, so it never keeps the JVM from exiting.
        timeoutTimer = new Timer("SessionTimeout", true);
        timeoutTimer.schedule(new TimerTask() {
            public void run() {
                clearTimeoutSessions();
            }
        }, CHECK_PERIOD, CHECK_PERIOD);
    }

    /**
     * Decoded anew on every call. Returns null when the licence can't be read, decoded or parsed
     * as UTF-8 JSON.
     */
    private static JSONObject licence() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            LicenseCodec.decode(LicenseReader.read(), out);
            return new JSONObject(new String(out.toByteArray(), "UTF-8"));
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean isRegistered() {
        JSONObject lic = licence();
        return lic != null && lic.has("deadline");
    }

    /**
     * Returns 0 when there is no licence, no "concurrency" key, or a value getInt can't read.
     */
    private static int licenceConcurrency() {
        JSONObject lic = licence();
        if (lic == null || !lic.has("concurrency")) {
            return 0;
        }
        try {
            return lic.getInt("concurrency");
        } catch (Exception e) {
            return 0;
        }
    }
}
