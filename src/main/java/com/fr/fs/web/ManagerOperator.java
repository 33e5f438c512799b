/*
 * Handles management-console requests for the bulletin notice, chartlets and server-configuration
 * forms, chosen by the op string. One shared instance is reached through getInstance. action tests
 * op in three independent stages: the bulletin names, any name ending in "chart", and any name
 * starting with "module". Each stage checks a ModuleControl privilege for the current user before
 * doing work, except reading the bulletin, which needs none. Chartlet and bulletin handlers read a
 * request parameter, call the matching control class, and write a short plain result through a
 * writer they open, flush and close themselves. Module names are served as embedded forms.
 */
package com.fr.fs.web;

import com.fr.base.core.json.JSONObject;
import com.fr.fs.base.entity.Chartlet;
import com.fr.fs.control.ChartletControl;
import com.fr.fs.control.ModuleControl;
import com.fr.fs.control.NoticeControl;
import com.fr.fs.web.service.ServiceUtils;
import com.fr.web.cache.WebletFactory;
import com.fr.web.core.WebUtils;
import com.fr.web.core.service.FormletDealWith;

import java.io.PrintWriter;
import java.util.Collections;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ManagerOperator implements Operator {
    /**
     * Single shared instance; the class has no instance fields, so one object serves every call.
     */
    private static final Operator OPERATOR = new ManagerOperator();

    private ManagerOperator() {

    }

    public static Operator getInstance() {
        return OPERATOR;
    }

    public void action(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
        // Resolved once and reused by every privilege check below, including the ones inside
        // dealServerConfig.
        long userID = ServiceUtils.getCurrentUserID(req);
        if ("addbulletin".equalsIgnoreCase(op)) {
            if (!ModuleControl.hasPostManagerModulePrivilege(userID)) {
                throw new NoPrivilegeException();
            }
            addBulletin(req, res);
        } else if ("getbulletin".equalsIgnoreCase(op)) {
            getBulletin(req, res);
        }

        // Names such as "removechart" also end in "chart", so the widget-manager privilege is
        // checked before the exact name is matched. A name ending in "chart" that matches none of
        // the four still needs the privilege but then does nothing.
        if (op != null && op.endsWith("chart")) {
            if (!ModuleControl.hasWidgetManagerModulePrivilege(userID)) {
                throw new NoPrivilegeException();
            }
            if ("getallchart".equalsIgnoreCase(op)) {
                getAllChartlet(req, res);
            } else if ("addchart".equalsIgnoreCase(op)) {
                addChartlet(req, res);
            } else if ("removechart".equalsIgnoreCase(op)) {
                removeChartlet(req, res);
            } else if ("editchart".equalsIgnoreCase(op)) {
                editChartlet(req, res);
            }
        }

        // Only op values beginning with lowercase "module" reach dealServerConfig from here,
        // because this prefix test is case-sensitive while the comparisons inside it ignore case.
        if (op.startsWith("module")) {
            try{
                dealServerConfig(req, res, op, userID);
            } catch(Exception e) {
                throw e;
            }
        }
    }


    private static void getAllChartlet(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrintWriter out = WebUtils.createPrintWriter(res);
        out.print(ChartletControl.getAllChartleInfo().toString());
        out.flush();
        out.close();
    }
    
    private static void addChartlet(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String re = WebUtils.getHTTPRequestParameter(req, "chart");

        Chartlet f = new Chartlet();
        f.parseJSON(new JSONObject(re));
        // A positive id means the chartlet already exists and is edited; zero or a negative id
        // adds a new one. The printed id is whatever the chartlet holds after the control call.
        if (f.getId() > 0) {
            ChartletControl.editChartlet(f);
        } else {
            ChartletControl.addChartlet(f);
        }

        PrintWriter out = WebUtils.createPrintWriter(res);
        out.print(f.getId());
        out.flush();
        out.close();
    }

    private static void removeChartlet(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String id = WebUtils.getHTTPRequestParameter(req, "id");
        // Nothing is written to the response, and a non-numeric id makes Long.valueOf throw
        // NumberFormatException.
        ChartletControl.deleteChartlet(Long.valueOf(id));
    }

    /**
     * Unlike addChartlet, this always edits, whatever id was parsed.
     */
    private static void editChartlet(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String re = WebUtils.getHTTPRequestParameter(req, "chart");

        Chartlet f = new Chartlet();
        f.parseJSON(new JSONObject(re));

        ChartletControl.editChartlet(f);
        PrintWriter out = WebUtils.createPrintWriter(res);
        out.print(f.getId());
        out.flush();
        out.close();
    }

    private static void addBulletin(HttpServletRequest req, HttpServletResponse res) throws Exception {
        String re = WebUtils.getHTTPRequestParameter(req, "bulletin");
        NoticeControl.setNoticeContent(re);
        PrintWriter out = WebUtils.createPrintWriter(res);
        out.print("bulletin_save_success");
        out.flush();
        out.close();
    }

    private static void getBulletin(HttpServletRequest req, HttpServletResponse res) throws Exception {
        PrintWriter out = WebUtils.createPrintWriter(res);
        String content = NoticeControl.getNoticeContent();
        // A missing notice gives an empty body rather than the text "null" that PrintWriter.print
        // would write.
        out.print(content == null ? "" : content);
        out.flush();
        out.close();
    }

    /**
     * Public and takes the user id as an argument, so each form is guarded by its own privilege
     * check here. Any op other than the four named ones, e.g. "module_settings", needs the
     * server-settings privilege and gets fsserver.form, so the final else is the default case.
     */
    public static void dealServerConfig(HttpServletRequest req, HttpServletResponse res,
                                         String op, long userID) throws Exception {

        Object formJson = null;
        String formName;

        if ("module_register".equalsIgnoreCase(op)) {
            if (!ModuleControl.hasRegisterInfoModulePrivilege(userID)) {
                throw new NoPrivilegeException();
            }
            formName = "fsserver_register.form";
        } else if ("module_monitor".equalsIgnoreCase(op)) {
            if (!ModuleControl.hasMonitorModulePrivilege(userID)) {
                throw new NoPrivilegeException();
            }
            formName = "fsserver_monitor.form";
        } else if ("module_visitor".equalsIgnoreCase(op)) {
            if (!ModuleControl.hasAccessInfoModulePrivilege(userID)) {
                throw new NoPrivilegeException();
            }
            formName = "fsserver_visitors.form";
        } else if ("module_log".equalsIgnoreCase(op)) {
            if (!ModuleControl.hasLogModulePrivilege(userID)) {
                throw new NoPrivilegeException();
            }
            formName = "fsserver_log.form";
        } else {
            if (!ModuleControl.hasServerSettingsModulePrivilege(userID)) {
                throw new NoPrivilegeException();
            }
            formName = "fsserver.form";
        }

        // For module_log this builds "/com/fr/fs/web/form/fsserver_log.form". The embedded formlet
        // is created with an empty parameter map.
        StringBuffer filePath = new StringBuffer();
        filePath.append("/com/fr/fs/web/form/").append(formName);

        FormletDealWith.dealWithFormlet(req, res,
                WebletFactory.createEmbeddedFormlet(filePath.toString(), Collections.EMPTY_MAP));

    }
}
