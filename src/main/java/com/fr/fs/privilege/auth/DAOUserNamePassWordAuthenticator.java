/*
 * Singleton username/password check that accepts only the pair "demo_user" and "1", returning an
 * authentication for user id 1 with that name. Any other pair, nulls included, yields null.
 */
package com.fr.fs.privilege.auth;

import com.fr.fs.base.entity.UserInfo;
import com.fr.fs.privilege.entity.DaoFSAuthentication;

/**
 * 只接受一个固定的测试帐号
 */
public class DAOUserNamePassWordAuthenticator implements
		UserNamePassWordAuthenticator { 
	
	private static final DAOUserNamePassWordAuthenticator SC = new DAOUserNamePassWordAuthenticator();
	
	private DAOUserNamePassWordAuthenticator(){
	}
	
	public static DAOUserNamePassWordAuthenticator getInstance(){
		return SC;
	}

	public FSAuthentication authenticate(String userName, String password) throws Exception {
        if ("demo_user".equals(userName) && "1".equals(password)){
            return new DaoFSAuthentication(new UserInfo(1L, userName));
        } else {
            return null;
        }
	}

}
