package com.fr.privilege.authentication;

import com.fr.privilege.authority.Authority;

import java.io.Serializable;

/**
 * Identity
 * <p>
 * <p>
 * 实现该接口的身份信息应该持有其相关的权限信息
 * 实现该接口的身份信息必须是可序列化的，否则需要有其自定义的序列化实现逻辑
 * <p>
 * 实现类应该在权限验证完成后设置其权限验证标识
 * </p>
 */
public interface Authentication extends Serializable {

    /**
     * 设置该凭证的权限信息
     *
     * @param authorities 权限列表
     */
    void setAuthorities(Authority[] authorities);

    /**
     * 获取本次验证的权限信息
     *
     * @return 该身份信息所持有的所有权限
     */
    Authority[] getAuthorities();


    /**
     * The user provided password proving that they have been authenticated correctly.
     *
     * @return the password that proves the principal is correct.
     */
    Object getCredentials();

    /**
     * The identity of the principal being authenticated.
     *
     * @return The calling principle
     */
    Object getPrincipal();

    /**
     * 验证身份信息是否已经通过验证
     *
     * @return 如果已经通过验证则返回{@code true}，否则返回@{code false}
     */
    boolean isAuthenticated();

    /**
     * 外部验证模块可以通过该方法标识该凭证已经通过了验证。
     *
     * @param authenticated 验证标识
     */
    void setAuthenticated(boolean authenticated);

    /**
     * 判断是不是root用户
     *
     * @return 如果是root用户或者已经经过超级管理员认证，则返回true
     */
    boolean isRoot();

    /**
     * 设置该用户是不是root用户或者已经经过超级管理员认证
     *
     * @param isRoot 是不是超级用户
     */
    void setRoot(boolean isRoot);
}
