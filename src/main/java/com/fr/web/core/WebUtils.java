package com.fr.web.core;

import com.fr.base.BaseSessionFilterParameterManager;
import com.fr.base.StringUtils;
import com.fr.base.core.json.JSONObject;
import com.fr.base.core.util.TemplateUtils;
import com.fr.base.file.ConfigManager;
import com.fr.web.ParameterConsts;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Request and response helpers of the servlet and its services.
 */
public class WebUtils {

    private WebUtils() {
    }

    /**
     * The request parameter, or the value of that name in the JSON object of __parameters__.
     */
    public static String getHTTPRequestParameter(HttpServletRequest req, String name) {
        String value = req.getParameter(name);
        if (value != null) {
            return value;
        }
        JSONObject jo = parametersJSON(req);
        if (jo != null && jo.has(name)) {
            Object v = jo.opt(name);
            return v == null || v == JSONObject.NULL ? null : v.toString();
        }
        return null;
    }

    private static JSONObject parametersJSON(HttpServletRequest req) {
        String json = req.getParameter(ParameterConsts.__PARAMETERS__);
        if (StringUtils.isBlank(json)) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A writer in the given charset; the content type is HTML unless one was set already.
     */
    public static PrintWriter createPrintWriter(HttpServletResponse res, String charset) throws IOException {
        if (res.getContentType() == null) {
            res.setContentType("text/html;charset=" + charset);
        }
        res.setCharacterEncoding(charset);
        return res.getWriter();
    }

    /**
     * A writer in the server's charset.
     */
    public static PrintWriter createPrintWriter(HttpServletResponse res) throws IOException {
        return createPrintWriter(res, ConfigManager.getInstance().getServerCharset());
    }

    /**
     * Lets the browser keep what is sent for a day.
     */
    public static void browserCache(HttpServletResponse res) {
        res.setHeader("Cache-Control", "public, max-age=86400");
        res.setDateHeader("Expires", System.currentTimeMillis() + 86400000L);
    }

    /**
     * The path of the servlet on this server, such as "/WebReport/ReportServer".
     */
    public static String createServletURL(HttpServletRequest req) {
        return req.getContextPath() + req.getServletPath();
    }

    /**
     * What every page template may fill in: the session and the servlet's path.
     */
    public static Map<String, Object> createSessionIDParameterMap(HttpServletRequest req) {
        Map<String, Object> map = new HashMap<String, Object>();
        String sessionID = getHTTPRequestParameter(req, ParameterConsts.SESSION_ID);
        map.put(ParameterConsts.SESSION_ID, sessionID == null ? "" : sessionID);
        map.put("servletURL", createServletURL(req));
        return map;
    }

    /**
     * Writes the class path template filled with the parameters, as HTML in the server's charset
     * unless a content type was set already.
     */
    public static void dealWithTemplate(String resource, HttpServletResponse res, Map parameters) throws IOException {
        PrintWriter writer = createPrintWriter(res);
        TemplateUtils.dealWithTemplate(resource, writer, parameters == null ? Collections.EMPTY_MAP : parameters);
        writer.flush();
        writer.close();
    }

    public static void dealWithTemplate(String resource, HttpServletResponse res) throws IOException {
        dealWithTemplate(resource, res, Collections.EMPTY_MAP);
    }

    /**
     * Every request parameter with its first value, and the entries of __parameters__.
     */
    public static Map parameters4SessionIDInfor(HttpServletRequest req) {
        Map map = new HashMap();
        Enumeration names = req.getParameterNames();
        while (names.hasMoreElements()) {
            String name = (String) names.nextElement();
            map.put(name, req.getParameter(name));
        }
        JSONObject jo = parametersJSON(req);
        if (jo != null) {
            for (Iterator it = jo.keys(); it.hasNext();) {
                String key = (String) it.next();
                map.put(key, jo.opt(key));
            }
        }
        return map;
    }

    /**
     * The parameters that a template is executed with: those the server uses for itself are left
     * out.
     */
    public static Map dealWithExecuteParamMap(Map parameters) {
        List filter = Arrays.asList(BaseSessionFilterParameterManager.getFilterParameters());
        Map map = new HashMap();
        for (Iterator it = parameters.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            if (!filter.contains(entry.getKey())) {
                map.put(entry.getKey(), entry.getValue());
            }
        }
        return map;
    }
}
