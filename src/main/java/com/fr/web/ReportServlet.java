package com.fr.web;

import com.fr.base.FRContext;
import com.fr.base.file.ConfigManager;
import com.fr.base.file.DatasourceManager;
import com.fr.base.file.FunctionManager;
import com.fr.base.file.LoginboardManager;
import com.fr.web.core.Service;
import com.fr.web.core.WebUtils;
import com.fr.web.core.service.ClusterShareService;
import com.fr.web.core.service.EmbResourceService;
import com.fr.web.core.service.ErrorService;
import com.fr.web.cache.WebletFactory;
import com.fr.web.core.service.LoadAcrobatReaderService;
import com.fr.web.core.service.PageService;
import com.fr.web.core.service.RegProcessorService;
import com.fr.web.core.service.ResourceService;
import com.fr.web.core.service.TestService;
import com.fr.web.core.service.WebletDealWith;
import com.fr.web.core.service.WidgetDemoService;
import com.fr.web.dav.LocalEnv;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The report server's servlet. On init it sets the current env to a LocalEnv over the webapp's
 * WEB-INF folder; a request with an op goes to the first service that accepts it, and one that
 * names a reportlet is shown through its weblet.
 */
public class ReportServlet extends HttpServlet {

    private static final Service[] SERVICES = new Service[]{
            ErrorService.getInstance(),
            ResourceService.getInstance(),
            TestService.getInstance(),
            WidgetDemoService.getInstance(),
            LoadAcrobatReaderService.getInstance(),
            RegProcessorService.getInstance(),
            ClusterShareService.getInstance(),
            EmbResourceService.getInstance(),
            PageService.getInstance()
    };

    public void init() throws ServletException {
        super.init();
        LocalEnv env = new LocalEnv(getServletContext().getRealPath("/WEB-INF"));
        try {
            env.checkValid();
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        FRContext.setCurrentEnv(env);
        // the settings files of WEB-INF/resources are read at start
        ConfigManager.getInstance();
        DatasourceManager.getInstance();
        FunctionManager.getInstance();
        LoginboardManager.getInstance();
        FRContext.getLogger().initRecord();
    }

    protected void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        dealWithRequest(req, res);
    }

    protected void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        dealWithRequest(req, res);
    }

    private void dealWithRequest(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        String op = WebUtils.getHTTPRequestParameter(req, ParameterConsts.OP);
        String reportlet = WebUtils.getHTTPRequestParameter(req, ParameterConsts.REPORTLET);
        if (op == null && reportlet == null) {
            res.sendError(HttpServletResponse.SC_BAD_REQUEST, "No op");
            return;
        }
        String sessionID = WebUtils.getHTTPRequestParameter(req, ParameterConsts.SESSION_ID);
        try {
            if (op == null) {
                WebletDealWith.dealWithWeblet(req, res, WebletFactory.initWebletFromPath(reportlet));
                return;
            }
            for (int i = 0; i < SERVICES.length; i++) {
                if (SERVICES[i].accept(op)) {
                    SERVICES[i].process(req, res, op, sessionID);
                    return;
                }
            }
            TestService.dealWithUnresolvableOperation(res, op);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            throw new ServletException(e.getMessage(), e);
        }
    }
}
