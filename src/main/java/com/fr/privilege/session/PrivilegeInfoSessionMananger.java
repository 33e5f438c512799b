package com.fr.privilege.session;

import com.fr.report.script.core.FArray;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * PrivilegeLoaderAdapter 管理
 *
 */
public class PrivilegeInfoSessionMananger {
	 
	public static final String FR_CURRENT_PRIVILEGE_LOADER = "fr_current_privilege_loader";
	
	
	/**
	 * A null loader or a null session is ignored. Every sign-in sets the session's user name,
	 * authorities and loader; a previous loader of another class logs out first.
	 */
	public static void login(PrivilegeLoaderAdapter privilegeLoader, HttpSession session,  HttpServletResponse response) {
		if((privilegeLoader == null) || (session == null)) {
			return;
		}
		PrivilegeLoaderAdapter pre = (PrivilegeLoaderAdapter) session.getAttribute(FR_CURRENT_PRIVILEGE_LOADER);
		if((pre == null) || !(pre.getClass().getName().equals(privilegeLoader.getClass().getName()))) {
			if(pre != null) {
				pre.logout(session, response);
			}
		}
		session.setAttribute("fr_username", privilegeLoader.getUserName());
		session.setAttribute("fr_authority", privilegeLoader.getAuthorities());
		session.setAttribute(FR_CURRENT_PRIVILEGE_LOADER, privilegeLoader);
	}
	
	
	public static String getCurrentUserName(HttpSession session){
		if(session == null){
			return null;
		}
		return (String)session.getAttribute("fr_username");
	}
	
	/**
	 * Returns null when there is no session or no one has logged in.
	 */
	public  static FArray getCurrentAuthorities(HttpSession session){
		if(session == null){
			return null;
		}
		return (FArray) session.getAttribute("fr_authority");
	}

}
