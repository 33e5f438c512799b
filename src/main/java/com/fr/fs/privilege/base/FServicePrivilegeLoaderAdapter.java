/*
 * Privilege loader that passes its name and rule array straight to the base class and hands logout
 * to LoadOperator, which clears the session and response state.
 */
package com.fr.fs.privilege.base;

import com.fr.fs.web.LoadOperator;
import com.fr.privilege.session.AbstractPrivilegeLoaderAdapter;
import com.fr.report.script.core.FArray;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * <p/>
 * 权限设置创建器。
 */
public class FServicePrivilegeLoaderAdapter extends AbstractPrivilegeLoaderAdapter {

    public FServicePrivilegeLoaderAdapter(String oriName, FArray ruleMap) {
        super(oriName, ruleMap);
    }

    /**
     * 注销
     *
     * @param session  session
     * @param response response
     */
    public void logout(HttpSession session, HttpServletResponse response) {
        // Keeps no session state of its own; all logout cleanup is delegated.
        LoadOperator.logout2RemoveInfo(session, response);
    }
}
