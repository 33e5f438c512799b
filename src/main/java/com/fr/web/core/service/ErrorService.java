/*
 * Renders the error page for the "error" action, matched case-insensitively, without needing a
 * session. It fills the error HTML template with the request's session-ID parameters plus the
 * server charset.
 */
package com.fr.web.core.service;

import com.fr.base.CodeUtils;
import com.fr.base.file.ConfigManager;
import com.fr.web.core.WebUtils;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ErrorService extends NoSessionIDService {
    public final static ErrorService errorService = new ErrorService();
    
    private final static String ERROR_HTML = "/com/fr/web/core/error.html";

    public static ErrorService getInstance() {
        return errorService;
    }

    private ErrorService() {
    }

    @Override
    public boolean accept(String action) {
        return "error".equalsIgnoreCase(action);
    }

    @Override
    public void process(HttpServletRequest req, HttpServletResponse res,
            String action) throws Exception {
        String path = ERROR_HTML;
        
        Map<String, Object> parameterMap = WebUtils.createSessionIDParameterMap(req);
        // The charset is HTML-encoded before it is placed into the page template.
        parameterMap.put("charset", CodeUtils.htmlEncode(ConfigManager.getInstance().getServerCharset()));
        WebUtils.dealWithTemplate(path, res, parameterMap);
    }

}
