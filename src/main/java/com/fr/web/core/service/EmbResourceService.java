/*
 * Serves bundled front-end resources for op "emb" without a session: a combined script, a combined
 * stylesheet and a toolbar stylesheet. The combined script and stylesheet are built by
 * concatenating classpath files into static buffers and reused across requests. Only the localized
 * part of the script is rebuilt, and only when the request's locale differs from the one last
 * used. The builders are synchronized on the class, which keeps concurrent requests from building
 * or reading the shared buffers at the same time.
 */
package com.fr.web.core.service;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.core.util.TemplateUtils;
import com.fr.base.file.ConfigManager;
import com.fr.report.script.Calculator;
import com.fr.report.web.ui.WidgetManager;
import com.fr.util.Utils;
import com.fr.web.Browser;
import com.fr.web.core.WebUtils;

import java.io.PrintWriter;
import java.io.StringReader;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 获取js、css等资源的请求类
 */
public class EmbResourceService extends NoSessionIDOPService {

    public static final String DEFAULT_JS_NAME = "finereport.js";
    public static final String TOOLBAR_CSS_NAME = "toolbar.css";
    public static final String DEFAULT_CSS_NAME = "finereport.css";

    // 以下是合成finereport.js的字段.

    // 不需要模版转换的js系列
    private static StringBuffer unnecessaryJS = null;

    // 国际化js.
    private static StringBuffer i18nJS = null;

    // 不需要转换的js
    private static StringBuffer noReplaceJS = null;

    // finereport.css合成
    private static StringBuffer defaultCss = null;

    /**
     * The locale i18nJS was last rendered for. There is only one slot, so requests that alternate
     * between two locales re-render the i18n script every time.
     */
    private static Locale lastLocale;

    private static EmbResourceService EMBRESOURCE_SERVICE = new EmbResourceService();

    private EmbResourceService() {

    }

    public static EmbResourceService getInstance() {
        return EMBRESOURCE_SERVICE;
    }

    public boolean accept(String op) {
        // Exact, case-sensitive match; a null op throws NullPointerException.
        return op.equals("emb");
    }

    public void process(HttpServletRequest req, HttpServletResponse res) throws Exception {
        dealWithEmbResource(req, res);
    }

    /**
     * 获取js、css等资源
     */
    public static void dealWithEmbResource(HttpServletRequest req,
                                           HttpServletResponse res) throws Exception {
        String resource = WebUtils.getHTTPRequestParameter(req, "resource");
        PrintWriter pw = WebUtils.createPrintWriter(res);
        // Cache headers are set before any body is written. An unknown or missing resource still
        // gets them, along with an empty body and no content type.
        WebUtils.browserCache(res);

        String charset = ConfigManager.getInstance().getServerCharset();

        if (DEFAULT_JS_NAME.equals(resource)) {
            res.setContentType(new StringBuffer().append("text/javascript;charset=").append(charset).toString());
            // When there is no request, the framework's default locale picks the language of the
            // i18n part.
            pw.write(createDefaultJs(req == null ? FRContext.getLocale() : req.getLocale()));
        } else if (DEFAULT_CSS_NAME.equals(resource)) {
            res.setContentType(new StringBuffer().append("text/css;charset=").append(charset).toString());
            // The cached stylesheet is template source and goes through template processing on
            // every request, so only the file concatenation is reused.
            TemplateUtils.dealWithTemplate(new StringReader(createDefaultCss()), pw);
        } else if (TOOLBAR_CSS_NAME.equals(resource)) {
            String mobileCss = "";
            // The toolbar stylesheet is not cached here; it is produced on each request from the
            // servlet URL and the browser detected from the request.
            mobileCss = EmbResourceService.createToolbarCss(req);
            res.setContentType(new StringBuffer().append("text/css;charset=").append(charset).toString());
            // A null result from the icon manager is sent as an empty body.
            if (mobileCss == null) {
                mobileCss = "";
            }
            pw.write(mobileCss);
        }

        pw.flush();

        pw.close();
    }

    /**
     * jquery和jquery插件融合一体.
     */
    private synchronized static String createDefaultJs(Locale pageLocale) throws Exception {

        StringBuffer returned = new StringBuffer();

        if (unnecessaryJS == null) {
            String[] con = new String[]{"/com/fr/web/jquery.js",
                    "/com/fr/web/core/js/jquery.hotkeys.js",
                    "/com/fr/web/core/js/ui/jquery.ui.core.js",
                    "/com/fr/web/core/js/ui/jquery.ui.widget.js",
                    "/com/fr/web/core/js/ui/jquery.ui.mouse.js",
                    "/com/fr/web/core/js/ui/jquery.ui.position.js",
                    "/com/fr/web/core/js/ui/jquery.ui.draggable.js",
                    "/com/fr/web/core/js/ui/jquery.ui.resizable.js"};
            // The trailing semicolon ends the last file's final statement before the i18n part is
            // appended.
            unnecessaryJS = new StringBuffer()
                    .append(Utils.concatFiles(con, ';'))
                    .append(";");
        }

        // The i18n part is re-rendered when it has not been built yet or when the requested locale
        // differs from the last one.
        if (i18nJS == null || lastLocale == null || !lastLocale.equals(pageLocale)) {
            String[] con = new String[]{"/com/fr/web/core/js/i18n.js"};
            Calculator c = Calculator.createCalculator();
            // The i18n template receives the page locale as its __locale__ variable.
            c.set("__locale__", pageLocale);
            i18nJS = new StringBuffer().append(TemplateUtils.render(
                    Utils.concatFiles(con, ';'), c)
            ).append(";");
            lastLocale = pageLocale;
        }

        if (noReplaceJS == null) {
            String[] con = new String[]{"/com/fr/web/load.js",
                    "/com/fr/web/core/js/events.js",
                    "/com/fr/web/core/js/jquery.base.js",
                    "/com/fr/web/core/js/jLayout.js",
                    "/com/fr/web/core/js/jquery.sizes.js",
                    "/com/fr/web/core/js/jquery.jlayout.js",
                    "/com/fr/web/core/js/jquery.menu.js",
                    "/com/fr/web/core/js/jquery.data.js",
                    "/com/fr/web/core/js/jquery.ux.js",
                    "/com/fr/web/core/js/form.widget.js",
                    "/com/fr/web/core/js/jquery.tools.js",
                    "/com/fr/web/core/js/jquery.ux.date.js",
                    "/com/fr/web/core/js/deployJava.js"
            };
            // No trailing separator is appended here because this part always comes last.
            noReplaceJS = new StringBuffer()
                    .append(Utils.concatFiles(con, ';'));
        }

        returned.append(unnecessaryJS).append(i18nJS).append(noReplaceJS);

        return returned.toString();
    }

    /**
     * 生成finereport.css.
     */
    private synchronized static String createDefaultCss() throws Exception {
        // Built once and never rebuilt, since the stylesheet does not depend on locale or request.
        if (defaultCss != null) {
            return defaultCss.toString();
        }
        String[] con = new String[]{"/com/fr/web/core/css/page.css",
                "/com/fr/web/core/css/redmond/jquery-ui.custom.css",
                "/com/fr/web/core/css/widget/fr.form.widget.css",
                "/com/fr/web/core/css/widget/fr.form.tabs.css",
                "/com/fr/web/core/css/widget/fr.form.button.css",
                "/com/fr/web/core/css/jquery.menu.css",
                "/com/fr/web/core/css/jquery.ux.css"
        };

        StringBuffer sb = new StringBuffer();
        for(int i = 0, len = con.length; i < len; i++) {
            sb.append(BaseUtils.readResourceAsString(con[i]));
            // The files are separated by newlines, with none after the last, so three files give
            // "a\nb\nc".
            if (i < len - 1) {
                sb.append("\n");
            }
        }

        defaultCss = sb;
        return defaultCss.toString();
    }

    private static String createToolbarCss(HttpServletRequest req) {
        return WidgetManager.getInstance().getIconManager().getCssFile(WebUtils.createServletURL(req), Browser.resolve(req));
    }

}
