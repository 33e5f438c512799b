/*
 * Wraps a UserInfo as an FS authentication result; the user is fixed at construction and returned
 * as given, null included.
 */
package com.fr.fs.privilege.entity;

import com.fr.fs.base.entity.UserInfo;
import com.fr.fs.privilege.auth.AbstractFSAuthentication;
import com.fr.fs.privilege.auth.FSAuthentication;

/**
 * <p/>
 * 封装FS用户信息在此.
 */
public class DaoFSAuthentication extends AbstractFSAuthentication implements FSAuthentication {
    //用户相应的组织信息
    private UserInfo user;

    /**
     * 构造函数.
     *
     * @param user 用户信息
     */
    public DaoFSAuthentication(UserInfo user) {
        this.user = user;
    }

    public UserInfo getUserInfo() {
        return user;
    }
}
