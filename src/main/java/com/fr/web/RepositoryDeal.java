/*
 * Gives a page being written what it needs of its request and session: the browser, the servlet
 * path, localized text, a calculator, the report parameters, and URLs for objects kept in the
 * session. The browser and calculator are built on first use and reused for the life of the
 * instance. sessionIDInfor may be null, and each method then falls back to a value without a
 * session.
 */
package com.fr.web;

import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.base.core.util.TemplateUtils;
import com.fr.report.script.Calculator;
import com.fr.web.core.SessionIDInfor;
import com.fr.web.core.WebUtils;

import java.awt.Image;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

/**
 * The repository of a request answered within a session.
 */
public class RepositoryDeal implements Repository {

    /**
     * Group 1 is the key between the single quotes. A key that contains a quote does not match and
     * stays in the text.
     */
    private static final Pattern I18N_TPL = Pattern.compile("\\$\\{i18n\\('([^']*)'\\)\\}");

    private HttpServletRequest req;
    private SessionIDInfor sessionIDInfor;
    private int resolution;
    private Browser browser;
    private Calculator calculator;

    public RepositoryDeal(HttpServletRequest req, SessionIDInfor sessionIDInfor, int resolution) {
        this.req = req;
        this.sessionIDInfor = sessionIDInfor;
        this.resolution = resolution;
    }

    public HttpServletRequest getHttpServletRequest() {
        return req;
    }

    public SessionIDInfor getSessionIDInfor() {
        return sessionIDInfor;
    }

    public Browser getBrowser() {
        if (browser == null) {
            browser = Browser.resolve(req);
        }
        return browser;
    }

    public int getResolution() {
        return resolution;
    }

    public String getServletURL() {
        return req == null ? "" : WebUtils.createServletURL(req);
    }

    /**
     * Each ${i18n('key')} (from TemplateUtils.i18nTpl) becomes the text of the key; other
     * ${...} templates are then filled by the session's calculator.
     */
    public String i18n(String text) {
        // Text without any "${" is returned as it is, with no matching or calculator work.
        if (text == null || text.indexOf("${") < 0) {
            return text;
        }
        StringBuffer sb = new StringBuffer();
        Matcher m = I18N_TPL.matcher(text);
        while (m.find()) {
            // quoteReplacement keeps a "$" or "\" in the translated text literal rather than
            // letting it be read as a group reference. For example, "Save ${i18n('OK')}" becomes
            // "Save " followed by the text of the key OK.
            m.appendReplacement(sb, Matcher.quoteReplacement(Inter.getLocText(m.group(1))));
        }
        m.appendTail(sb);
        String localized = sb.toString();
        // The calculator renders only when some other template is left.
        if (localized.indexOf("${") < 0) {
            return localized;
        }
        return TemplateUtils.render(localized, getCalculator());
    }

    public Calculator getCalculator() {
        if (calculator == null) {
            // Without a session this is a plain calculator.
            calculator = sessionIDInfor == null ? Calculator.createCalculator()
                    : sessionIDInfor.createSessionCalculator(req, null);
        }
        return calculator;
    }

    public Map getReportParameterMap() {
        if (sessionIDInfor == null) {
            return new HashMap();
        }
        Map map = sessionIDInfor.getParameterMap4Execute();
        // The session's own map is returned when there is one; otherwise a fresh empty map is
        // returned on each call.
        return map == null ? new HashMap() : map;
    }

    public String checkoutObject(Object obj, String type) {
        String sessionID = sessionIDInfor == null ? "" : sessionIDInfor.getSessionID();
        StringBuffer url = new StringBuffer(getServletURL());
        if (obj instanceof Image && "image".equals(type)) {
            // Without a session the id is null, which encodes as "", so the URL ends with "id=".
            String id = sessionIDInfor == null ? null : sessionIDInfor.addImage((Image) obj);
            return url.append("?op=attach_image&id=").append(encode(id)).toString();
        }
        if ("widget".equals(type)) {
            return url.append("?op=widget&sessionID=").append(encode(sessionID))
                    .append("&widgetname=").append(encode(obj == null ? "" : obj.toString())).toString();
        }
        if (sessionIDInfor != null) {
            sessionIDInfor.add2ChartMapWithID(type, obj);
        }
        // Any other object is stored under type as its chart ID. For example, type "chart0" in
        // session "12" gives the servlet URL + "?op=charthtml&sessionID=12&chartID=chart0".
        return url.append("?op=charthtml&sessionID=").append(encode(sessionID))
                .append("&chartID=").append(encode(type)).toString();
    }

    private static String encode(String text) {
        if (text == null) {
            return "";
        }
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return text;
        }
    }
}
