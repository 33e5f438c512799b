/*
 * Contract for a signed-in user's source of identity: it reports the user name and authorities
 * array and can end that user's session.
 */
package com.fr.privilege.session;

import com.fr.report.script.core.FArray;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public interface PrivilegeLoaderAdapter {
	
	/**
	 * 用户名
	 * @return
	 */
	public String getUserName();
	
	/**
	 * 用户权限
	 * @return
	 */
	public FArray getAuthorities();
	
	/**
	 * 退出
	 */
	public void logout(HttpSession session, HttpServletResponse response);

}
