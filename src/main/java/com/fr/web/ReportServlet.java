/*
 * Answers every GET and POST of the report server by picking one handler per request. init makes a
 * LocalEnv over WEB-INF the current env and touches the config managers and the scheduler before
 * any request comes in. dealWithRequest tries these in order: cluster dispatch, a reportlet after
 * a privilege vote, a chartlet, a formlet, and then the first entry of SERVICES whose accept takes
 * the op. For the length of each request, a thread-bound name space of the session parameters is
 * set, and it is cleared on every exit.
 */
package com.fr.web;

import com.fr.base.FRContext;
import com.fr.base.file.ClusterConfigManager;
import com.fr.base.file.ConfigManager;
import com.fr.base.file.DatasourceManager;
import com.fr.base.file.FunctionManager;
import com.fr.base.file.LoginboardManager;
import com.fr.privilege.authentication.AuthenticationFactory;
import com.fr.privilege.authority.Control;
import com.fr.privilege.filter.core.PrivilegeVote;
import com.fr.privilege.manager.PrivilegeManager;
import com.fr.report.script.Calculator;
import com.fr.report.script.ParameterMapNameSpace;
import com.fr.web.core.ReportSessionIDInfor;
import com.fr.web.core.Service;
import com.fr.web.core.WebUtils;
import com.fr.web.core.service.AppletPrintService;
import com.fr.web.core.service.EmailService;
import com.fr.web.core.service.ExportService;
import com.fr.web.core.service.FlashPrintService;
import com.fr.web.core.service.PDFPrintService;
import com.fr.web.core.service.PrintPreviewService;
import com.fr.web.core.service.SetPrinterOffsetService;
import com.fr.web.core.service.ClusterShareService;
import com.fr.web.core.service.AttachmentService;
import com.fr.web.core.service.DBCommitService;
import com.fr.web.core.service.DialogService;
import com.fr.web.core.service.ExcelSubmitService;
import com.fr.web.core.service.FormService;
import com.fr.web.core.service.WidgetService;
import com.fr.web.core.service.WriteService;
import com.fr.web.core.service.EmbResourceService;
import com.fr.web.core.service.ErrorService;
import com.fr.web.cache.WebletFactory;
import com.fr.web.core.service.LoadAcrobatReaderService;
import com.fr.web.core.service.PageService;
import com.fr.web.core.service.RegProcessorService;
import com.fr.web.core.service.ResourceService;
import com.fr.web.core.service.SessionDealWith;
import com.fr.web.core.service.TestService;
import com.fr.web.core.service.WebletDealWith;
import com.fr.web.core.service.WidgetDemoService;
import com.fr.web.core.service.ViewService;
import com.fr.web.core.service.ChartHtmlService;
import com.fr.web.core.service.FormulaEvaluateService;
import com.fr.web.core.service.AppServerConfigService;
import com.fr.web.core.service.ClusterUtilService;
import com.fr.web.core.service.ConsoleService;
import com.fr.web.core.service.GeneralService;
import com.fr.web.core.service.LogService;
import com.fr.web.dav.LocalEnv;
import com.fr.web.core.service.LoginOutService;
import com.fr.web.core.service.PrivilegeService;
import com.fr.web.core.service.PlatformService;
import com.fr.fs.web.service.ExternalSourceService;
import com.fr.web.core.service.ADHOCReportService;
import com.fr.web.core.service.ServerConfigService;
import com.fr.web.core.service.EditService;
import com.fr.web.core.service.RemoteDesignService;
import com.fr.fs.web.service.FSService;
import com.fr.fs.web.service.ScheduleService;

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

    /**
     * Order matters here: dealWithRequest stops at the first service that accepts the op, so an
     * earlier service shadows any later one that accepts the same op.
     */
    private static final Service[] SERVICES = new Service[]{
            ErrorService.getInstance(),
            ResourceService.getInstance(),
            TestService.getInstance(),
            WidgetDemoService.getInstance(),
            LoadAcrobatReaderService.getInstance(),
            RegProcessorService.getInstance(),
            ClusterShareService.getInstance(),
            EmbResourceService.getInstance(),
            PageService.getInstance(),
            ExportService.getInstance(),
            PDFPrintService.getInstance(),
            AppletPrintService.getInstance(),
            FlashPrintService.getInstance(),
            PrintPreviewService.getInstance(),
            SetPrinterOffsetService.getInstance(),
            EmailService.getInstance(),
            ViewService.getInstance(),
            ChartHtmlService.getInstance(),
            FormulaEvaluateService.getInstance(),
            WriteService.getInstance(),
            DBCommitService.getInstance(),
            ExcelSubmitService.getInstance(),
            AttachmentService.getInstance(),
            FormService.getInstance(),
            WidgetService.getInstance(),
            DialogService.getInstance(),
            ConsoleService.getInstance(),
            AppServerConfigService.getInstance(),
            ClusterUtilService.getInstance(),
            LogService.getInstance(),
            GeneralService.getInstance(),
            LoginOutService.getInstance(),
            PrivilegeService.getInstance(),
            PlatformService.getInstance(),
            ExternalSourceService.getInstance(),
            ADHOCReportService.getInstance(),
            ServerConfigService.getInstance(),
            EditService.getInstance(),
            RemoteDesignService.getInstance(),
            FSService.getInstance(),
            ScheduleService.getInstance()
    };

    public void init() throws ServletException {
        super.init();
        LocalEnv env = new LocalEnv(getServletContext().getRealPath("/WEB-INF"));
        try {
            // A failed check is only logged, and the env is still made current, so the servlet
            // starts anyway.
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
        // the scheduled tasks' tables and the scheduler (a licensed feature)
        try {
            // A failure here is logged and does not stop init.
            ScheduleService.getInstance().initScheduleServer(getServletContext());
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    protected void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        // GET and POST are handled the same way.
        dealWithRequest(req, res);
    }

    protected void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        dealWithRequest(req, res);
    }

    private void dealWithRequest(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
        String op = WebUtils.getHTTPRequestParameter(req, ParameterConsts.OP);
        String reportlet = WebUtils.getHTTPRequestParameter(req, ParameterConsts.REPORTLET);
        String chartlet = WebUtils.getHTTPRequestParameter(req, ParameterConsts.CHARTLET);
        String formlet = WebUtils.getHTTPRequestParameter(req, ParameterConsts.FORMLET);
        // A request that names none of op, reportlet, chartlet or formlet gets a 400 before any
        // session or name-space work is done.
        if (op == null && reportlet == null && chartlet == null && formlet == null) {
            res.sendError(HttpServletResponse.SC_BAD_REQUEST, "No op");
            return;
        }
        String sessionID = WebUtils.getHTTPRequestParameter(req, ParameterConsts.SESSION_ID);
        // what is rendered while the request runs may name its parameters, sessionID and servletURL
        Calculator.putThreadSavedNameSpace(ParameterMapNameSpace.create(WebUtils.createSessionIDParameterMap(req)));
        try {
            // in a cluster a request may be meant for another of its servers, or a shared result
            if (ClusterConfigManager.getInstance().isUseCluster()
                    && (ClusterUtilService.CheckClusterDispatch(req, res, op, reportlet)
                    || (reportlet != null && ClusterUtilService.CheckClusterShare(req, res)))) {
                // The cluster path ends the request when it has answered it. The share check runs
                // only when there is a reportlet and dispatch returned false, because of
                // short-circuit evaluation.
                return;
            }
            // the edit mode asked from a page that names only its session (print preview): its template
            if (reportlet == null && "edit".equals(op) && SessionDealWith.getSessionIDInfor(sessionID) instanceof ReportSessionIDInfor) {
                // This applies only to a ReportSessionIDInfor. Otherwise reportlet stays null and
                // the "edit" op falls through to the services.
                reportlet = ((ReportSessionIDInfor) SessionDealWith.getSessionIDInfor(sessionID)).getBookPath();
            }
            // a named weblet is shown in the mode its op asks for (view, edit, simplesheet...)
            if (reportlet != null) {
                // The control follows the op: "write" gives WRITE, "form" or "sheet" gives FORM,
                // and anything else, null and "edit" included, gives VIEW. A denied vote writes
                // its own response through action.
                PrivilegeVote vote = PrivilegeManager.getInstance().getControl().access(AuthenticationFactory.exAuth4CommonAccess(req),
                        reportlet, "write".equals(op) ? Control.WRITE : "form".equals(op) || "sheet".equals(op) ? Control.FORM : Control.VIEW);
                if (!vote.isPermitted()) {
                    vote.action(req, res);
                    return;
                }
                // When several are given, a reportlet wins over a chartlet or a formlet.
                WebletDealWith.dealWithWeblet(req, res, WebletFactory.initWebletFromPath(reportlet));
                return;
            }
            if (chartlet != null) {
                WebletDealWith.dealWithWeblet(req, res, new TemplateChartlet(chartlet));
                return;
            }
            // A formlet is shown directly only when there is no op; with an op, the services get
            // the request.
            if (op == null && formlet != null) {
                WebletDealWith.dealWithWeblet(req, res, new TemplateFormlet(formlet));
                return;
            }
            for (int i = 0; i < SERVICES.length; i++) {
                if (SERVICES[i].accept(op)) {
                    SERVICES[i].process(req, res, op, sessionID);
                    return;
                }
            }
            // This is reached only when no service accepts the op.
            TestService.dealWithUnresolvableOperation(res, op);
        } catch (IOException e) {
            // An IOException reaches the container unchanged, while any other exception is logged
            // and wrapped in a ServletException with the same message.
            throw e;
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            throw new ServletException(e.getMessage(), e);
        } finally {
            // Clearing in finally covers every return and exception, so a reused thread does not
            // carry this request's parameters into the next one.
            Calculator.putThreadSavedNameSpace(null);
        }
    }
}
