/*
 * Front controller for the "fs" actions. process initializes FSContext data, then handles sign-in
 * and loading without any authentication. For all other actions it resolves the request's
 * authentication, retrying once after cookie handling, asks the FS keeper for a privilege vote,
 * and dispatches the action with the "cmd" parameter to its operator. The plain "fs" action
 * renders the main page template with company and user names. The company name comes from license
 * data parsed as JSON and falls back to the localized product name alone.
 */
package com.fr.fs.web.service;

import com.fr.base.Inter;
import com.fr.base.core.LicenseInfo;
import com.fr.base.core.json.JSONObject;
import com.fr.fs.FSContext;
import com.fr.fs.base.FSManager;
import com.fr.fs.privilege.auth.FSAuthentication;
import com.fr.fs.privilege.auth.FSAuthenticationManager;
import com.fr.fs.web.EntryOperator;
import com.fr.fs.web.FavorityOperator;
import com.fr.fs.web.LoadOperator;
import com.fr.fs.web.MainOperator;
import com.fr.fs.web.ManagerOperator;
import com.fr.fs.web.SetOperator;
import com.fr.fs.web.UtilOperator;
import com.fr.privilege.filter.core.PrivilegeVote;
import com.fr.web.core.WebUtils;
import com.fr.web.core.service.NoSessionIDService;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FSService extends NoSessionIDService {

    private static FSService SC = new FSService();

    private FSService() {
    }

    public static FSService getInstance() {
        return SC;
    }

    public boolean accept(String action) {
        // Matches "fs" exactly or any action with a lowercase "fs_" prefix; a null action would
        // throw.
        return "fs".equals(action) || action.startsWith("fs_");
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String action) throws Exception {
        // Runs before every action, including sign-in and load.
        FSContext.initData();

        // Compared ignoring case, so "fs_SignIn" also reaches the login page, while the other
        // actions must match exactly.
        if ("fs_signin".equalsIgnoreCase(action)) {
            dealSignIn(req, res);
            return;
        }

        String cmd = req.getParameter("cmd");
        // Loading is dispatched before any authentication or privilege check.
        if ("fs_load".equals(action)) {
            LoadOperator.getInstance().action(req, res, cmd);
            return;
        }

        FSAuthentication auth = FSAuthenticationManager.exAuth4FineServer(req);
        // Cookie handling may establish authentication, so the lookup is repeated; auth can still
        // be null and is passed to the keeper as is.
        if (auth == null) {
            LoadOperator.dealCookie(req, res);

            auth = FSAuthenticationManager.exAuth4FineServer(req);
        }

        PrivilegeVote vote = FSManager.getFSKeeper().access(auth);
        // 如果没有权限, 返回错误
        if (!vote.isPermitted()) {
            vote.action(req, res);
            return;
        }

        // An "fs_" action that passes the vote but matches none of these branches writes no
        // response.
        if ("fs".equals(action)) {
            initFSHtml(req, res);
        } else if ("fs_main".equals(action)) {
            MainOperator.getInstance().action(req, res, cmd);
        } else if ("fs_entry".equals(action)) {
            EntryOperator.getInstance().action(req, res, cmd);
        } else if ("fs_favorite".equals(action)) {
            FavorityOperator.getInstance().action(req, res, cmd);
        } else if ("fs_set".equals(action)) {
            SetOperator.getInstance().action(req, res, cmd);
        } else if ("fs_manager".equals(action)) {
            ManagerOperator.getInstance().action(req, res, cmd);
        } else if ("fs_util".equals(action)) {
            UtilOperator.getInstance().action(req, res, cmd);
        }
    }

    private static void initFSHtml(HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Disables caching; a negative Expires value puts the expiry date in the past.
        res.setHeader("Pragma", "No-cache");
        res.setHeader("Cache-Control", "no-cache, no-store");
        res.setDateHeader("Expires", -10);

        Map tempMap = new HashMap();
        String username = "stranger";
        // Unauthenticated requests are shown as "stranger".
        if (FSAuthenticationManager.exAuth4FineServer(req) != null) {
            username = FSAuthenticationManager.exAuth4FineServer(req).getUserInfo().getUsername();
        }
        tempMap.put("company", getCompanyName());
        tempMap.put("userName", username);
        boolean debug = "true".equals(WebUtils.getHTTPRequestParameter(req, "debug"));
        // Only the exact value "true" selects the debug template.
        String templateName = debug ? "/com/fr/fs/web/fs_debug.html" : "/com/fr/fs/web/fs.html";
        WebUtils.dealWithTemplate(templateName, res, tempMap);

    }

    private static String getCompanyName() {
        byte[] licenseData = LicenseInfo.readData();
        ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
        try {
            // A failure here is ignored, which leaves the buffer empty or partial; the JSON parse
            // below then fails and the plain localized name is returned.
            LicenseInfo.writeData(licenseData, byteArrayOS);
        } catch (Exception ex) {
        }

        try {
            JSONObject id = new JSONObject(new String(byteArrayOS.toByteArray(),"UTF-8"));

            // The company name is joined directly to the localized name with no separator.
            return new StringBuffer().append(id.getString("companyname")).append(Inter.getLocText("FS_Name")).toString();
        } catch (Exception e) {
        }

        return Inter.getLocText("FS_Name");
    }

    private static void dealSignIn(HttpServletRequest req, HttpServletResponse res) throws Exception {
        Map tempMap = new HashMap();
        tempMap.put("company", getCompanyName());
        // The login page receives only the company name.
        WebUtils.dealWithTemplate("/com/fr/fs/web/login.html", res, tempMap);
    }

}
