/*
 * Serves the console pages: each console_ op renders a built-in report template or form from the
 * classpath, and the connection op can also edit or remove named data connections. Handlers are
 * static and keep no state; the single instance only provides accept and process.
 */
package com.fr.web.core.service;

import com.fr.base.StringUtils;
import com.fr.base.file.DatasourceManager;
import com.fr.data.impl.Connection;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.web.cache.WebletFactory;
import com.fr.web.core.ShowWorkBookPolicy;
import com.fr.web.core.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 控制台.
 */
public class ConsoleService extends NoSessionIDService {

    private static final String CONSOLE_CONNECTION = "console_connection";

    private static final String CONSOLE_REGISTER = "console_reg";

    private static final String CONSOLE_GLIC = "console_glic";

    private static final String CONSOLE_SVN = "console_svn";
    private static ConsoleService CONSOLE_SERVICE = new ConsoleService();


    private ConsoleService() {
    }

    public static ConsoleService getInstance() {
        return CONSOLE_SERVICE;
    }

    /**
     * Every op with the console_ prefix is accepted, but process acts only on the four names above
     * and does nothing for the rest.
     */
    public boolean accept(String op) {
        return (op.startsWith("console_"));
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
        if (CONSOLE_CONNECTION.equals(op)) {
            dealWithConnection(req, res);
        } else if (CONSOLE_REGISTER.equals(op)) {
            dealWithRegister(req, res);
        } else if (CONSOLE_GLIC.equals(op)) {
            dealWidthGlicAfter654(req, res);
        } else if (CONSOLE_SVN.equals(op)) {
            dealWidthSVN(req, res);
        }
    }


    private static void dealWithConnection(HttpServletRequest req, HttpServletResponse res) throws Exception {

        // The action parameter picks what to do with data connections; without it the connection
        // page is shown.
        String op = WebUtils.getHTTPRequestParameter(req, "action");

        if (StringUtils.isBlank(op)) {
            //连接信息显示
            ReportletDealWith.dealWithEmbeddedReportlet(req, res, WebletFactory.createEmbeddedReportlet("/com/fr/web/console/JDBCDatabaseConnection.cpt", new ShowWorkBookPolicy.Policy4Form()));
            return;
        }

        DatasourceManager dm = DatasourceManager.getInstance();


        // Edits in place the connection object DatasourceManager holds under Name; other
        // connection types are left unchanged, and each field is overwritten even if its parameter
        // is missing from the request.
        if ("column_modify".equals(op)) {

            String name = WebUtils.getHTTPRequestParameter(req, "Name");
            Connection originalConnection = dm.getConnection(name);
            if (originalConnection instanceof JDBCDatabaseConnection) {
                JDBCDatabaseConnection johc = (JDBCDatabaseConnection) originalConnection;

                johc.setDriver(WebUtils.getHTTPRequestParameter(req, "Driver"));
                johc.setURL(WebUtils.getHTTPRequestParameter(req, "URL"));
                johc.setUser(WebUtils.getHTTPRequestParameter(req, "User"));
                johc.setPassword(WebUtils.getHTTPRequestParameter(req, "Password"));
                johc.setNewCharsetName(WebUtils.getHTTPRequestParameter(req, "newCharsetName"));
                johc.setOriginalCharsetName(WebUtils.getHTTPRequestParameter(req, "originalCharsetName"));

            }
        } else if ("column_delete".equals(op)) { //delete

            String name = WebUtils.getHTTPRequestParameter(req, "Name");
            // Removes the connection registered under the given Name.
            dm.removeConnection(name);

        } else if ("add".equals(op)) {


        }

    }


    private static void dealWithRegister(HttpServletRequest req, HttpServletResponse res) throws Exception {

        ReportletDealWith.dealWithEmbeddedReportlet(req, res, WebletFactory.createEmbeddedReportlet("/com/fr/web/console/register.cpt", new ShowWorkBookPolicy.Policy4Form()));

    }

    private static void dealWidthGLic(HttpServletRequest req, HttpServletResponse res) throws Exception {
        ReportletDealWith.dealWithEmbeddedReportlet(req, res, WebletFactory.createEmbeddedReportlet("/com/fr/web/console/generateLicense.cpt", new ShowWorkBookPolicy.Policy4Form()));
    }

    private static void dealWidthGlicAfter654(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Forms go through FormletDealWith, while the other console pages are rendered as embedded
        // reportlets.
        FormletDealWith.dealWithFormlet(req, res, WebletFactory.createEmbeddedFormlet("/com/fr/web/console/glic.frm"));
    }

    private static void dealWidthSVN(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // The console_svn op shows the log information template.
        ReportletDealWith.dealWithEmbeddedReportlet(req, res, WebletFactory.createEmbeddedReportlet("/com/fr/web/console/logInfo.cpt", new ShowWorkBookPolicy.Policy4Form()));
    }
}
