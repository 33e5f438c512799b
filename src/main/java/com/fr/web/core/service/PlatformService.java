/*
 * Serves "fr_platform" actions for the management platform and lets only authenticated root users
 * through. process gets a PrivilegeVote from access, lets the vote act on the request and
 * response, and stops unless the vote permits. It then dispatches on the exact action to a private
 * static generator, which renders either an embedded form or an HTML template. The only state is
 * the singleton instance.
 */
package com.fr.web.core.service;

import com.fr.base.core.util.TemplateUtils;
import com.fr.base.print.PrintUtils;
import com.fr.privilege.authentication.Authentication;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.privilege.filter.core.PrivilegeVote;
import com.fr.report.script.core.FArray;
import com.fr.web.cache.WebletFactory;
import com.fr.web.core.WebUtils;
import com.fr.web.platform.module.ModuleManager;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 创建平台的服务，创建入口。
 */
public class PlatformService extends NoSessionIDService {
    /**
     * Eager singleton; no instance state is kept between requests.
     */
    private static PlatformService PLATFORM_SERVICE = new PlatformService();

    private PlatformService() {

    }

    public static PlatformService getInstance() {
        return PLATFORM_SERVICE;
    }

    /**
     * 返回是否接受处理请求
     *
     * @param action 命令
     * @return 接受返回true
     */
    public boolean accept(String action) {
        // Prefix match: any unlisted "fr_platform…" action passes the privilege check and then
        // writes nothing.
        return action.startsWith("fr_platform");
    }

    /**
     * Three outcomes: no authentication or not authenticated gives MP_AUTH_ERROR, an authenticated
     * root user gives SUCCESS, any other authenticated user gives MP_AUTH_Platform_ERROR.
     */
    private PrivilegeVote access(HttpServletRequest req) {
        Authentication auth = AuthenticationFactory.exAuth4CommonAccess(req);
        if (auth == null || !auth.isAuthenticated()) {
            return PrivilegeVote.MP_AUTH_ERROR;
        }
        if (auth.isRoot()) {
            return PrivilegeVote.SUCCESS;
        }
        return PrivilegeVote.MP_AUTH_Platform_ERROR;
    }

    /**
     * 处理页面请求
     *
     * @param req    request
     * @param res    response
     * @param action 命令
     */
    public void process(HttpServletRequest req, HttpServletResponse res, String action) throws Exception {
        PrivilegeVote pv = access(req);
        // The vote acts on the response for every outcome, including success, before permission is
        // tested.
        pv.action(req, res);
        if (!pv.isPermitted()) {
            return;
        }

        if ("fr_platform_module".equals(action)) {
            createModule(req, res);
        } else if ("fr_platform".equals(action)) {
            generatePlatform(req, res);
        } else if ("fr_platform_view_sessions".equals(action)) {
            SessionDealWith.viewSessions(req, res);
        } else if ("fr_platform_introduce".equals(action)) {
            generateIntroduce(req, res);
        } else if ("fr_platform_dataconnect".equals(action)) {
            generateDataConnect(req, res);
        }
    }

    private static void generatePlatform(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // 客户端IP，本机访问时记为localhost
        Map ctxt = new HashMap();
        // A local client address is replaced by "localhost" so the form shows one name for local
        // access.
        String ip = WebUtils.getIpAddr(req);
        if (WebUtils.isLocalHost(ip)) {
            ip = "localhost";
        }
        ctxt.put("username", WebUtils.getHTTPRequestParameter(req, "fr_username"));
        ctxt.put("userip", ip);
        // The system printer names are put in the context as the string form of an FArray.
        ctxt.put("printerlist", new FArray(PrintUtils.getSystemPrinterNameArray()).toString());
        // Username, IP and printers are passed to the classpath platform form rendered as an
        // embedded formlet.
        FormletDealWith.dealWithFormlet(req, res, WebletFactory.createEmbeddedFormlet("/com/fr/web/platform/form/frplatform.form", ctxt));
    }

    /**
     * The request is not used; the fixed template is written straight to the response, as in
     * generateDataConnect.
     */
    private static void generateIntroduce(HttpServletRequest req, HttpServletResponse res) throws Exception {
        WebUtils.dealWithTemplate("/com/fr/web/platform/html/frplatform_introduce.html", res);
    }

    private static void generateDataConnect(HttpServletRequest req, HttpServletResponse res) throws Exception {
        WebUtils.dealWithTemplate("/com/fr/web/platform/html/frplatform_dataconnect.html", res);
    }

    private static void createModule(HttpServletRequest req, HttpServletResponse res) throws Exception {
        Map ctxt = new HashMap();
        // index selects the module; a missing or non-numeric value makes parseInt throw
        // NumberFormatException, which leaves process uncaught.
        int index = Integer.parseInt(WebUtils.getHTTPRequestParameter(req, "index"));

        // The module source is rendered while ctxt is still empty, and the result is then stored
        // under "src" for the page template.
        ctxt.put("src", TemplateUtils.render(ModuleManager.getInstance().getModule(index).getSrc(), ctxt));

        WebUtils.dealWithTemplate("/com/fr/web/platform/html/template.html", res, ctxt);
    }
}
