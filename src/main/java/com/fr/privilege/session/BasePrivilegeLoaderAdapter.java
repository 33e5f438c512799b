/*
 * Loader that keeps the name and authorities passed to its constructor and, on logout, hands the
 * session and response to LoginOutService.logout2SessionInfo.
 */
package com.fr.privilege.session;

import com.fr.report.script.core.FArray;
import com.fr.web.core.service.LoginOutService;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class BasePrivilegeLoaderAdapter extends  AbstractPrivilegeLoaderAdapter{

	public BasePrivilegeLoaderAdapter(String username, FArray authorities) {
		super(username, authorities);
	}

	public void logout(HttpSession session, HttpServletResponse response) {
		LoginOutService.logout2SessionInfo(session, response);
	}

}
