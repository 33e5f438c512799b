/*
 * Singleton provider that authenticates a username and password through UserControl and wraps the
 * outcome as an AuthenticateResult.
 */
package com.fr.fs.privilege.auth;

import com.fr.fs.base.entity.User;
import com.fr.fs.base.entity.UserInfo;
import com.fr.fs.control.UserControl;
import com.fr.fs.privilege.entity.DaoFSAuthentication;

public class UserNamePassWordFSAuthenticationProvider implements
		AuthenticationProvider {

	private static final UserNamePassWordFSAuthenticationProvider SC = new UserNamePassWordFSAuthenticationProvider();

	private UserNamePassWordFSAuthenticationProvider() {
	}

	public static UserNamePassWordFSAuthenticationProvider getInstance() {
		return SC;
	}

	public AuthenticateResult authenticate(Object principal,
			Object credentials) throws Exception {
		// A principal or credentials value that is not a String is passed on as null, not
		// converted with toString.
		User use = UserControl.getUser(
				principal instanceof String ? (String) principal : null,
				credentials instanceof String ? (String) credentials : null);
		if (use == null) {
			// 帐号密码错误,则认证失败.
			return new FailResult("No User & Password Exist!");
		}

		// A success carries only the user's id and username, placed in a new UserInfo inside a
		// DaoFSAuthentication.
		return new SuccessResult(new DaoFSAuthentication(new UserInfo(use
				.getId(), use.getUsername())));
	}
}
