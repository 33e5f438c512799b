/*
 * Reads the FSAuthentication stored under "fr_fs_auth_key" in the request's session.
 * getSession(false) creates no session, and null is returned when there is no session or the
 * attribute holds another type.
 */
package com.fr.fs.privilege.auth;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class FSAuthenticationManager {
	
	public static FSAuthentication exAuth4FineServer(HttpServletRequest req){
		FSAuthentication one = null;
		
		HttpSession session = req.getSession(false);
		if (session != null) {
			Object temp = session.getAttribute("fr_fs_auth_key");
			if(temp instanceof FSAuthentication){
				one = (FSAuthentication)temp;
			}
		}
		
		return one;
	}
}
