/*
 * Turns an error into an HTTP response. If the request has the frload parameter, the response is a
 * JavaScript alert. Otherwise it is a page built from a template, filled with the HTML-encoded
 * message, stack trace and charset. When a custom error template is configured, it is tried first
 * and the built-in page is the fallback. The two shorter overloads both funnel into the
 * four-argument error method, which builds the shared parameter map.
 */
package com.fr.web.core;

import com.fr.base.CodeUtils;
import com.fr.base.FRContext;
import com.fr.base.StringUtils;
import com.fr.base.core.BaseCoreUtils;
import com.fr.base.core.util.TemplateUtils;
import com.fr.base.dav.Env;
import com.fr.base.file.ConfigManager;
import com.fr.util.Consts;
import com.fr.web.ErrorHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Handles the error in the weblet.
 * <p/>
 */
public class DefaultErrorHandler implements ErrorHandler {

    /**
     * Handles the error.
     *
     * @param request    HTTP request
     * @param response   HTTP response
     * @param exception exception
     */
    public void error(HttpServletRequest request, HttpServletResponse response,
                      Throwable exception) {
        // Uses the exception's message as the text, which may be null and then becomes empty
        // below.
        this.error(request, response, exception.getMessage(), exception);
    }

    /**
     * Handles the error.
     *
     * @param request  HTTP request
     * @param response HTTP response
     * @param error    error message
     */
    public void error(HttpServletRequest request, HttpServletResponse response,
                      String error) {
        // Passes no exception, so the page gets no stack trace entry.
        this.error(request, response, error, null);
    }

    /**
     * Handles the error.
     *
     * @param request  HTTP request
     * @param response HTTP response
     * @param error    error message
     * @param exception exception
     */
    public void error(HttpServletRequest request, HttpServletResponse response,
                      String error, Throwable exception) {
    	// The map holds the template placeholders. The message and exception values are
    	// CJK-encoded and then HTML-encoded before being stored.
    	Map parameterMap = new HashMap();
        if (error == null)
            error = "";

        parameterMap.put("message", CodeUtils.htmlEncode(CodeUtils.cjkEncode(error)));
        parameterMap.put("duration", Consts.HISTORY);
        parameterMap.put("companyname", Consts.COMPANY_NAME);

        try {
            // Requests carrying frload get a bare script line instead of a page. The raw message
            // is escaped for a JavaScript string, not HTML, and the method returns before any
            // template is used.
            if (request.getParameter("frload") != null) {
                PrintWriter pw = WebUtils.createPrintWriter(response);
                pw.println("alert(\"" + javaScriptStringEncode(error) + "\")");
                pw.flush();
                pw.close();
                return;
            }

            // The full stack trace is captured as text through a StringWriter so that it can be
            // put into the page.
            if (exception != null){
            	StringWriter sWriter = new StringWriter();
                PrintWriter pWriter = new PrintWriter(sWriter);
                exception.printStackTrace(pWriter);
                parameterMap.put("exception", CodeUtils.htmlEncode(CodeUtils.cjkEncode(sWriter.toString())));

                pWriter.flush();
                pWriter.close();
            }
            parameterMap.put("charset", CodeUtils.htmlEncode(ConfigManager.getInstance().getServerCharset()));
            String errorPage = "/com/fr/web/core/errorIframe.html";
            
            // A failure of any kind in the custom handler is logged, and the built-in page is sent
            // instead. IOExceptions from the built-in page itself fall to the outer catch and are
            // only logged.
            if(StringUtils.isNotEmpty(ConfigManager.getInstance().getErrorTemplate())) {
                try{
                    userDefineHandler(request, response, parameterMap);
                }catch (Exception e){
                    WebUtils.dealWithTemplate(errorPage, response, parameterMap);
                    FRContext.getLogger().error(e.getMessage());
                }
            }else{
                WebUtils.dealWithTemplate(errorPage, response, parameterMap);
            }
        } catch (IOException ex) {
            FRContext.getLogger().errorWithServerLevel(ex.getMessage(), ex);
        }
    }

    private static String javaScriptStringEncode(String s) {
        StringBuffer sb = new StringBuffer(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '"': sb.append("\\\""); break;
                case '\'': sb.append("\\'"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20 || c == '<' || c == '>' || c == '&' || c == '/'
                            || c == '\u2028' || c == '\u2029') {
                        String hex = Integer.toHexString(c);
                        sb.append("\\u");
                        for (int j = hex.length(); j < 4; j++) {
                            sb.append('0');
                        }
                        sb.append(hex);
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

    /**
     * Throws if there is no current environment, and error then falls back to the built-in page.
     */
    private static void userDefineHandler(HttpServletRequest req,HttpServletResponse resp, Map parameterMap)throws Exception {
        Env env = FRContext.getCurrentEnv();
        if(env == null) throw new IllegalStateException("Env is null..");
        String errortemplate = ConfigManager.getInstance().getErrorTemplate();
        // A template value not ending in ".html" is treated as a URL. An auto-redirect page is
        // rendered with it, and a leading '/' is prefixed with the web application's context path,
        // so "/err" under context "/app" becomes "/app/err".
        if (!StringUtils.isEmpty(errortemplate) && !errortemplate.endsWith(".html")) {
            // 以/开头的路径加上应用的上下文路径
            if (errortemplate.length() > 0 && errortemplate.charAt(0) == '/') {
                errortemplate = req.getContextPath() + errortemplate;
            }
            parameterMap.put("redirectURL",errortemplate);
            String path = "/com/fr/web/core/errorPostRedirect.html";
            WebUtils.dealWithTemplate(path, resp, parameterMap);
        } else {
            // An .html template is read from a path joined to the parent folder of the
            // environment's path, decoded as GBK and filled with the same parameters.
            String path = env.getPath();
            File errortemplateFile = new File(BaseCoreUtils.pathJoin(new String[]{new File(path).getParent(),errortemplate}));
            PrintWriter pw = WebUtils.createPrintWriter(resp);
            TemplateUtils.dealWithTemplate(new FileInputStream(errortemplateFile), "GBK", pw, parameterMap );
            pw.flush();
            pw.close();
        }
    }

}
