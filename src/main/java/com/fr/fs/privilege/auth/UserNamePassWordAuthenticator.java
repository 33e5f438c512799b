/*
 * Single-method contract that turns a username and password into an FSAuthentication.
 */
package com.fr.fs.privilege.auth;

/**
 * 用户名密码验证器
 */
public interface UserNamePassWordAuthenticator {
    public FSAuthentication authenticate(String userName, String password) throws Exception;
}
