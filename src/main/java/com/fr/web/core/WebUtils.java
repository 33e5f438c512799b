package com.fr.web.core;

import com.fr.base.BaseSessionFilterParameterManager;
import com.fr.base.ColumnRow;
import com.fr.base.CodeUtils;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.base.Parameter;
import com.fr.base.StringUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.DateUtils;
import com.fr.base.dav.FileNode;
import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;
import com.fr.base.core.util.TemplateUtils;
import com.fr.base.file.ConfigManager;
import com.fr.data.TableDataSource;
import com.fr.report.TemplateWorkBook;
import com.fr.report.core.ReportUtils;
import com.fr.report.script.Calculator;
import com.fr.report.script.core.FArray;
import com.fr.report.script.ParameterMapNameSpace;
import com.fr.report.script.core.parser.UtilEvalError;
import com.fr.report.web.ToolBarManager;
import com.fr.report.web.ui.ToolBar;
import com.fr.schedule.entry.IdGenerator;
import com.fr.util.Utils;
import com.fr.web.JavaScript;
import com.fr.web.ParameterConsts;
import com.fr.web.Repository;
import com.fr.web.RepositoryDeal;
import com.fr.web.RepositoryHelper;
import com.fr.web.core.service.RTypeService;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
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
        // A plain request parameter wins over an entry with the same name in __parameters__.
        String value = req.getParameter(name);
        if (value != null) {
            return value;
        }
        JSONObject jo = parametersJSON(req);
        if (jo != null && jo.has(name)) {
            Object v = jo.opt(name);
            // A JSON null gives null rather than the text of JSONObject.NULL.
            return v == null || v == JSONObject.NULL ? null : v.toString();
        }
        return null;
    }

    private static JSONObject parametersJSON(HttpServletRequest req) {
        // This is parsed again on every call. A blank or malformed __parameters__ gives null, so
        // callers see only the plain parameters.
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
        // A content type set earlier, such as a download type, is kept, but the charset is still
        // applied.
        if (res.getContentType() == null) {
            res.setContentType("text/html;charset=" + charset);
        }
        // This must come before getWriter, because the servlet API ignores the encoding once the
        // writer has been taken.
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
        // 86400 seconds and 86400000 ms are both one day. Expires also covers clients that ignore
        // Cache-Control.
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
     * What every page template may fill in: the request's parameters (as parameters4SessionIDInfor
     * gives them), the session and the servlet's path.
     */
    public static Map<String, Object> createSessionIDParameterMap(HttpServletRequest req) {
        Map<String, Object> map = new HashMap<String, Object>(parameters4SessionIDInfor(req));
        String sessionID = getHTTPRequestParameter(req, ParameterConsts.SESSION_ID);
        // A missing session id gives "" so the template fills in empty text instead of null. The
        // session id and servlet path are put last, so they override request parameters with the
        // same names.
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
        // Null parameters are treated as an empty map.
        TemplateUtils.dealWithTemplate(resource, writer, parameters == null ? Collections.EMPTY_MAP : parameters);
        writer.flush();
        // This closes the response writer, so nothing more can be written to this response.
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
            // Only the first value of a repeated parameter is kept.
            map.put(name, req.getParameter(name));
        }
        JSONObject jo = parametersJSON(req);
        if (jo != null) {
            for (Iterator it = jo.keys(); it.hasNext();) {
                String key = (String) it.next();
                // These entries go in after the plain parameters, so they win on a shared name,
                // which is the reverse of getHTTPRequestParameter. Their values stay JSON values
                // and are not turned into strings.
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
        // Keys are matched with equals against the filter names, so the match is case-sensitive.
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

    /**
     * An Excel file named name.xls as a download.
     */
    public static void setExcelContent(HttpServletResponse res, String name) {
        setDownload(res, "application/x-excel", name, "xls", true);
    }

    /**
     * A PDF file named name.pdf: shown in the browser for printing, a download otherwise.
     */
    public static void setPDFContent(HttpServletResponse res, String name, boolean isPrint) {
        // For printing the PDF is sent inline so the browser can show it; otherwise it is sent as
        // an attachment.
        setDownload(res, "application/pdf", name, "pdf", !isPrint);
    }

    /**
     * A Word file named name.doc as a download.
     */
    public static void setWordConetent(HttpServletResponse res, String name) {
        setDownload(res, "application/msword", name, "doc", true);
    }

    /**
     * A zip file named name.zip as a download; the content type is set only for the browsers
     * that need it.
     */
    public static void setZipContext(HttpServletResponse res, String name, boolean setContentType) {
        // This does not go through setDownload, because here the content type is optional.
        if (setContentType) {
            res.setContentType("application/x-zip-compressed");
        }
        res.setHeader("extension", "zip");
        res.setHeader("Content-disposition", "attachment; filename=" + name + ".zip");
    }

    /**
     * A text file named name.txt as a download.
     */
    public static void setTextContext(HttpServletResponse res, String name) {
        setDownload(res, "application/octet-stream", name, "txt", true);
    }

    /**
     * An SVG file named name.svg as a download.
     */
    public static void setSVGContext(HttpServletResponse res, String name) {
        setDownload(res, "image/svg+xml", name, "svg", true);
    }

    /**
     * An image of the type (png, jpg, gif...) named name.type as a download.
     */
    public static void setImageContext(HttpServletResponse res, String name, String type) {
        // A blank type gives png. For example "JPG" gives extension jpg and content type
        // image/jpeg.
        String ext = StringUtils.isBlank(type) ? "png" : type.toLowerCase();
        setDownload(res, "image/" + ("jpg".equals(ext) ? "jpeg" : ext), name, ext, true);
    }

    /**
     * A CSV file named name.csv as a download.
     */
    public static void setCSVContext(HttpServletResponse res, String name) {
        setDownload(res, "application/octet-stream", name, "csv", true);
    }

    /**
     * A template file named name.cpt as a download.
     */
    public static void setCPTContext(HttpServletResponse res, String name) {
        setDownload(res, "application/octet-stream", name, "cpt", true);
    }

    private static void setDownload(HttpServletResponse res, String contentType, String name, String extension,
                                    boolean attachment) {
        res.setContentType(contentType);
        res.setHeader("extension", extension);
        // For example, name "sales", extension "pdf" and no attachment give "inline;
        // filename=sales.pdf".
        res.setHeader("Content-disposition", (attachment ? "attachment" : "inline") + "; filename=" + name + "." + extension);
    }

    /**
     * Decodes a text the browser sent encoded for CJK characters ("[xxxx]" escapes); null stays
     * null.
     */
    public static String decodeText(String text) {
        if (text == null) {
            return null;
        }
        return CodeUtils.cjkDecode(text);
    }

    /**
     * True for an address of this machine: a loopback address or "localhost".
     */
    public static boolean isLocalHost(String ip) {
        if (StringUtils.isBlank(ip)) {
            return false;
        }
        // The bracketed forms are the IPv6 loopback as it is written in a URL host.
        if ("localhost".equalsIgnoreCase(ip) || "127.0.0.1".equals(ip) || "0:0:0:0:0:0:0:1".equals(ip)
                || "::1".equals(ip) || "[0:0:0:0:0:0:0:1]".equals(ip) || "[::1]".equals(ip)) {
            return true;
        }
        return ip.startsWith("127.");
    }

    /**
     * The address of the client: the first address of X-Forwarded-For (or Proxy-Client-IP,
     * WL-Proxy-Client-IP) set by a proxy, else the remote address of the request.
     */
    public static String getIpAddr(HttpServletRequest req) {
        // The headers are tried in this order, and the first one that is set and not "unknown"
        // decides.
        String[] headers = new String[]{"x-forwarded-for", "Proxy-Client-IP", "WL-Proxy-Client-IP"};
        for (int i = 0; i < headers.length; i++) {
            String ip = req.getHeader(headers[i]);
            if (StringUtils.isNotBlank(ip) && !"unknown".equalsIgnoreCase(ip)) {
                int comma = ip.indexOf(',');
                return (comma >= 0 ? ip.substring(0, comma) : ip).trim();
            }
        }
        // With no proxy header, this is the address of whatever connected, which behind a proxy is
        // the proxy itself.
        return req.getRemoteAddr();
    }

    /**
     * The URL the request was made with, with its query string.
     */
    public static String getOriginalURL(HttpServletRequest req) {
        StringBuffer url = req.getRequestURL();
        String query = req.getQueryString();
        if (StringUtils.isNotEmpty(query)) {
            url.append('?').append(query);
        }
        return url.toString();
    }

    /**
     * The real path of the webapp's WEB-INF folder.
     */
    public static String getWebINFPath(ServletContext servletContext) {
        // getRealPath gives null when the webapp is not unpacked on disk. In that case WEB-INF is
        // taken under the root, or as the relative "WEB-INF" as a last resort.
        String path = servletContext.getRealPath("/WEB-INF");
        if (path == null) {
            String root = servletContext.getRealPath("/");
            path = root == null ? "WEB-INF" : new File(root, "WEB-INF").getPath();
        }
        return path;
    }

    /**
     * The body of a GET of the url with the parameters (which may be null) added to its query,
     * read in the charset; lines are joined with line breaks when keepLineBreaks, else run
     * together. A failure is logged and gives null.
     */
    public static String doGet(String url, Map parameters, String charset, boolean keepLineBreaks) {
        try {
            StringBuffer address = new StringBuffer(url);
            if (parameters != null && !parameters.isEmpty()) {
                // An existing query is extended with &. For example "a?x=1" with {y=2} gives
                // "a?x=1&y=2".
                address.append(url.indexOf('?') >= 0 ? '&' : '?');
                boolean first = true;
                for (Iterator it = parameters.entrySet().iterator(); it.hasNext();) {
                    Map.Entry entry = (Map.Entry) it.next();
                    if (!first) {
                        address.append('&');
                    }
                    first = false;
                    // Keys and values are encoded in the same charset the body is read in. A null
                    // value is sent as "y=".
                    address.append(urlEncode(String.valueOf(entry.getKey()), charset)).append('=')
                            .append(urlEncode(entry.getValue() == null ? "" : entry.getValue().toString(), charset));
                }
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(address.toString()).openConnection();
            conn.setRequestMethod("GET");
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), charset));
            try {
                StringBuffer sb = new StringBuffer();
                String line;
                boolean first = true;
                while ((line = reader.readLine()) != null) {
                    // Without keepLineBreaks the lines run together with nothing between them, so
                    // "a\nb" gives "ab". No trailing break is ever added.
                    if (keepLineBreaks && !first) {
                        sb.append('\n');
                    }
                    first = false;
                    sb.append(line);
                }
                return sb.toString();
            } finally {
                // This runs on a failed read too, so the stream and the connection are always
                // released.
                reader.close();
                conn.disconnect();
            }
        } catch (IOException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    private static String urlEncode(String text, String charset) throws UnsupportedEncodingException {
        return URLEncoder.encode(text, charset);
    }

    /**
     * A value as JSON can hold it: null gives "", an array (FArray or Object[]) a JSON array of
     * its converted elements, a date its "yyyy-MM-dd HH:mm:ss" text, numbers, booleans, strings
     * and JSON stay, anything else gives its text.
     */
    public static Object object2JSONable(Object value) {
        // Null becomes "" rather than JSON null.
        if (value == null) {
            return "";
        }
        // Elements are converted recursively, so nested arrays become nested JSON arrays.
        if (value instanceof FArray) {
            FArray array = (FArray) value;
            JSONArray ja = new JSONArray();
            for (int i = 0; i < array.length(); i++) {
                ja.put(object2JSONable(array.elementAt(i)));
            }
            return ja;
        }
        if (value instanceof Object[]) {
            Object[] array = (Object[]) value;
            JSONArray ja = new JSONArray();
            for (int i = 0; i < array.length; i++) {
                ja.put(object2JSONable(array[i]));
            }
            return ja;
        }
        if (value instanceof Date) {
            return DateUtils.DATETIMEFORMAT2.format((Date) value);
        }
        if (value instanceof Number || value instanceof Boolean || value instanceof String
                || value instanceof JSONObject || value instanceof JSONArray) {
            return value;
        }
        return value.toString();
    }

    /**
     * Works out the formula values of the script's parameters with the calculator, as for the
     * cell at columnRow, and keeps each result in its formula, where the script reads it when it
     * is written to the page. A formula that can't be worked out keeps no result.
     */
    public static void dealJavaScriptFormula(JavaScript javaScript, Calculator calculator, ColumnRow columnRow) {
        if (javaScript == null || calculator == null) {
            return;
        }
        Parameter[] parameters = javaScript.getParameters();
        if (parameters == null || parameters.length == 0) {
            return;
        }
        // The calculator's own position is saved here and restored in finally, so the calculator
        // is left as it was found even when evaluation throws.
        Object oldColumnRow = calculator.getAttribute(ColumnRow.class);
        // A null columnRow leaves the calculator's current position in effect.
        if (columnRow != null) {
            calculator.setAttribute(ColumnRow.class, columnRow);
        }
        try {
            for (int i = 0; i < parameters.length; i++) {
                // Null parameters and values that are not formulas are skipped, and only formulas
                // get a result.
                Object value = parameters[i] == null ? null : parameters[i].getValue();
                if (!(value instanceof Formula)) {
                    continue;
                }
                Formula formula = (Formula) value;
                try {
                    formula.setResult(calculator.evalValue(formula));
                } catch (UtilEvalError e) {
                    FRContext.getLogger().error(e.getMessage(), e);
                    // The result is cleared so that a result from an earlier call does not linger.
                    formula.setResult(null);
                }
            }
        } finally {
            // The attribute is removed rather than set, because there was none before.
            if (oldColumnRow == null) {
                calculator.removeAttribute(ColumnRow.class);
            } else {
                calculator.setAttribute(ColumnRow.class, oldColumnRow);
            }
        }
    }

    /**
     * The templates (.cpt) and folders under the env folder dir, as the tree the platform shows:
     * each node has its id from the generator, its name as text and its path under the
     * reportlets folder; a folder holds its own nodes as ChildNodes. Files of other kinds and
     * .svn folders are left out; a folder that can't be listed gives no nodes.
     */
    public static JSONArray getReportletsOfCurrentEnv(String dir, IdGenerator idGenerator) {
        JSONArray ja = new JSONArray();
        FileNode[] fileNodes = null;
        try {
            // A listing failure is logged and then treated like an empty folder.
            fileNodes = FRContext.getCurrentEnv().listFile(dir);
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        if (fileNodes == null) {
            return ja;
        }
        for (int i = 0; i < fileNodes.length; i++) {
            FileNode node = fileNodes[i];
            String name = node.getName();
            if (ComparatorUtils.equals(name, ".svn")) {
                continue;
            }
            if (!node.isDirectory()) {
                int dot = name.lastIndexOf('.');
                // Files without a dot are kept as well as .cpt files.
                if (dot >= 0 && !ComparatorUtils.equals(name.substring(dot), ".cpt")) {
                    continue;
                }
            }
            String envPath = node.getEnvPath();
            // This strips "reportlets" plus the separator after it. For example
            // "reportlets/demo/a.cpt" gives "demo/a.cpt". A path no longer than "reportlets" is
            // kept whole.
            String path = envPath.length() > "reportlets".length() ? envPath.substring("reportlets".length() + 1) : envPath;
            JSONObject jo = new JSONObject();
            // The node is added before its fields are set, so a node whose fields fail to go in
            // still appears, possibly only partly filled.
            ja.put(jo);
            try {
                // Ids are drawn depth-first, with a folder before its children. They are unique
                // across the tree only if one generator serves the whole tree.
                jo.put("id", idGenerator.generateId());
                jo.put("text", name);
                jo.put("reportletPath", path);
                jo.put("complete", true);
                jo.put("showcheck", true);
                jo.put("isexpand", false);
                if (node.isDirectory()) {
                    jo.put("hasChildren", true);
                    // The recursion goes as deep as the folders do.
                    jo.put("ChildNodes", getReportletsOfCurrentEnv(envPath, idGenerator));
                }
            } catch (JSONException e) {
                FRContext.getLogger().error(e.getMessage(), e);
            }
        }
        return ja;
    }

    /**
     * What every pane page holds: the server's charset, the page title, the session, the
     * servlet's path and the links of the style sheets ("css") and scripts ("js") the template
     * imports, filled with the session's parameters.
     */
    public static Map<String, Object> context4CommonPaneTpl(HttpServletRequest req, ReportSessionIDInfor sessionIDInfor) {
        Map<String, Object> context = new HashMap<String, Object>();
        // Charset and title are HTML-encoded because they are inserted into markup.
        context.put("charset", CodeUtils.htmlEncode(ConfigManager.getInstance().getServerCharset()));
        context.put("title", CodeUtils.htmlEncode(sessionIDInfor.getWebTitle()));
        context.put(ParameterConsts.SESSION_ID, sessionIDInfor.getSessionID());
        context.put("servletURL", createServletURL(req));
        Map parameters = sessionIDInfor.getParameterMap4Execute();
        // The css and js links are filled with the same parameter map.
        context.put("css", sessionIDInfor.getCssLinks(parameters));
        context.put("js", sessionIDInfor.getJsLinks(parameters));
        return context;
    }

    /**
     * The page of the session's own policy (page, form, write or view).
     */
    public static Map<String, Object> context4PageTpl(HttpServletRequest req, ReportSessionIDInfor sessionIDInfor) throws Exception {
        return context4PolicyPaneTpl(req, sessionIDInfor, sessionIDInfor.getPolicy());
    }

    /**
     * The pane of the policy: the common pane, the pane's "config" (the policy's panel config
     * with its "type" and, unless __showtoolbar__ is false, its "toolbars", each with its
     * "location") and the pane's "loading" part, which shows the parameter pane unless __pi__ is
     * false.
     */
    public static Map<String, Object> context4PolicyPaneTpl(HttpServletRequest req, ReportSessionIDInfor sessionIDInfor,
                                                            ShowWorkBookPolicy policy) throws Exception {
        Map<String, Object> context = context4CommonPaneTpl(req, sessionIDInfor);
        Repository repo = new RepositoryDeal(req, sessionIDInfor, 96);

        JSONObject config = policy.panelConfig(repo);
        // A policy without a panel config still gets an object to hold the type and toolbars.
        if (config == null) {
            config = new JSONObject();
        }
        config.put("type", policy.panelType());
        // Only "false", in any case, hides the toolbars. A missing or other value shows them.
        if (!"false".equalsIgnoreCase(getHTTPRequestParameter(req, ParameterConsts.__SHOWTOOLBAR__))) {
            JSONArray toolbars = new JSONArray();
            ToolBarManager[] managers = policy.toolbarManagers(repo);
            // A null managers array gives an empty "toolbars" array. Null managers and managers
            // without a toolbar are skipped.
            for (int i = 0; managers != null && i < managers.length; i++) {
                ToolBar toolBar = managers[i] == null ? null : managers[i].getToolBar();
                if (toolBar == null) {
                    continue;
                }
                JSONObject jo = toolBar.createJSONConfig(null, repo, repo.getCalculator());
                // Any location other than BOTTOM is written as "top".
                jo.put("location", managers[i].getLocation() == ToolBarManager.BOTTOM ? "bottom" : "top");
                toolbars.put(jo);
            }
            config.put("toolbars", toolbars);
        }
        context.put("config", config);

        // The loading part is written to a string so that it can go into the template context.
        StringWriter loading = new StringWriter();
        RTypeService.dealWithLoading(repo, new PrintWriter(loading), policy.panelType(),
                !"false".equalsIgnoreCase(getHTTPRequestParameter(req, ParameterConsts.__PI__)));
        context.put("loading", loading.toString());
        return context;
    }

    /**
     * The edit page: the common pane, the "sheets" (one title each) and the "browserbg" of the
     * template.
     */
    public static Map<String, Object> context4EditTpl(HttpServletRequest req, ReportSessionIDInfor sessionIDInfor) throws Exception {
        Map<String, Object> context = context4CommonPaneTpl(req, sessionIDInfor);
        Repository repo = new RepositoryDeal(req, sessionIDInfor, 96);
        JSONArray sheets = new JSONArray();
        for (int i = 0; i < sessionIDInfor.getReportCount(); i++) {
            // put returns the object, so each sheet is {"title": name}, one per report in report
            // order.
            sheets.put(new JSONObject().put("title", sessionIDInfor.getReportName(i)));
        }
        context.put("sheets", sheets);
        context.put("browserbg", HTMLWriterUtils.jsonBackground(
                ReportUtils.getBrowserBackgroundFromWorkBook(sessionIDInfor.getContextBook()), repo));
        return context;
    }

    /**
     * The sheet a print preview shows alone: the "reportIndex" of a request whose __singlesheet__
     * is true, when the session has such a sheet; -1 when the whole book is previewed.
     */
    public static int getSingleSheetReporIndex4PrintPreview(Repository repo) {
        // Only a RepositoryDeal carries the request, so every other repository previews the whole
        // book.
        if (!(repo instanceof RepositoryDeal)) {
            return -1;
        }
        HttpServletRequest req = ((RepositoryDeal) repo).getHttpServletRequest();
        if (req == null || !"true".equalsIgnoreCase(getHTTPRequestParameter(req, ParameterConsts.__SINGLESHEET__))) {
            return -1;
        }
        Number index = Utils.string2Number(getHTTPRequestParameter(req, "reportIndex"));
        // A missing, non-numeric or negative reportIndex gives -1.
        if (index == null || index.intValue() < 0) {
            return -1;
        }
        SessionIDInfor sessionIDInfor = RepositoryHelper.getSessionIDInfor(repo);
        // The upper bound is checked only when the session is a ReportSessionIDInfor.
        if (sessionIDInfor instanceof ReportSessionIDInfor
                && index.intValue() >= ((ReportSessionIDInfor) sessionIDInfor).getReportCount()) {
            return -1;
        }
        return index.intValue();
    }

    /**
     * The parameter values a template works with: the given values, and for each parameter of
     * the template that has none there (names compared ignoring case) its default, a formula
     * default worked out over the given values and the template's table data.
     */
    public static Map dealWithReportParameters(TemplateWorkBook wb, Map parameterMap) {
        Map map = new HashMap();
        if (parameterMap == null) {
            parameterMap = Collections.EMPTY_MAP;
        }
        if (wb != null) {
            Parameter[] parameters = wb.getParameters();
            Calculator calculator = Calculator.createCalculator();
            // Formula defaults can refer to the given values only. Defaults worked out in this
            // loop are not visible to later formulas.
            calculator.pushNameSpace(ParameterMapNameSpace.create(parameterMap));
            // The template is set as the table data source so that formulas can read its table
            // data.
            calculator.setAttribute(TableDataSource.class, wb);
            for (int i = 0; parameters != null && i < parameters.length; i++) {
                if (parameters[i] == null || containsName(parameterMap, parameters[i].getName())) {
                    continue;
                }
                Object value = parameters[i].getValue();
                if (value instanceof Formula) {
                    try {
                        value = calculator.evalValue((Formula) value);
                    } catch (UtilEvalError e) {
                        FRContext.getLogger().error(e.getMessage(), e);
                        // A failing formula still puts its name into the map, with null as its
                        // value.
                        value = null;
                    }
                }
                map.put(parameters[i].getName(), value);
            }
        }
        // The given values go in last, so they win and keep their own key case. For example, a
        // given "NAME" stops the default of "name" from being added.
        map.putAll(parameterMap);
        return map;
    }

    private static boolean containsName(Map map, String name) {
        // A null name never matches, so a nameless parameter gets its default under a null key.
        if (name == null) {
            return false;
        }
        // This is a linear scan for each parameter, since keys are compared ignoring case. Null
        // keys never match.
        for (Iterator it = map.keySet().iterator(); it.hasNext();) {
            Object key = it.next();
            if (key != null && name.equalsIgnoreCase(key.toString())) {
                return true;
            }
        }
        return false;
    }
}
