package com.fr.privilege.authentication;

/**
 * <p/>
 * <p>
 * 常用的用户凭证接口定义
 * <p/>
 */
public interface CommonAuthentication extends Authentication {

    /**
     * 获取用户的密码凭证
     *
     * @return 密码
     */
    public String getPassWord();

    /**
     * 获取登录的用户名
     *
     * @return 用户名
     */
    public String getUserName();
}
