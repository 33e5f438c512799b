package com.fr.privilege.authentication;

import com.fr.base.core.ComparatorUtils;
import com.fr.privilege.authority.Authority;

/**
 * <p/>
 * 身份信息基类，提供部分默认实现
 * <li/> 1. 支持默认的权限信息
 * <li/> 2. 支持默认的验证标识
 * <li/> 3. 支持 {@code toString} {@code equals} 方法
 * <p/>
 */
public abstract class AbstractAuthentication implements Authentication {

    private static final long serialVersionUID = 5846413362332382520L;

    /**
     * 权限信息
     */
    private Authority[] authorities;

    /**
     * 验证标识
     */
    private boolean authenticated = false;

    /**
     * 超级管理员标识
     */
    private boolean isRoot = false;

    /**
     * 设置该凭证的权限信息
     *
     * @param authorities 权限列表
     */
    public void setAuthorities(Authority[] authorities) {
        // Keeps the caller's array reference as given; copying happens only in getAuthorities.
        this.authorities = authorities;
    }

    /**
     * 获取本次验证的权限信息
     *
     * @return 该身份信息所持有的所有权限
     */
    public Authority[] getAuthorities() {
        // 返回副本，不能把内部数组暴露给外部
        if (authorities == null) {
            // 默认返回空数组
            return new Authority[0];
        }

        // The copy is shallow: callers cannot alter the held array, but they share the Authority
        // objects in it.
        Authority[] results = new Authority[authorities.length];
        System.arraycopy(authorities, 0, results, 0, authorities.length);
        return results;
    }

    /**
     * 验证身份信息是否已经通过验证
     *
     * @return 如果已经通过验证则返回{@code true}，否则返回@{code false}
     */
    public boolean isAuthenticated() {
        return authenticated;
    }

    /**
     * 外部验证模块可以通过该方法标识该凭证已经通过了验证。
     *
     * @param authenticated 验证标识
     */
    public void setAuthenticated(boolean authenticated) {
        this.authenticated = authenticated;
    }

    /**
     * 判断是不是root用户
     *
     * @return 如果是root用户或者已经经过超级管理员认证，则返回true
     */
    public boolean isRoot() {
        return this.isRoot;
    }

    /**
     * 设置该用户是不是root用户或者已经经过超级管理员认证
     *
     * @param isRoot 是不是超级用户
     */
    public void setRoot(boolean isRoot) {
        this.isRoot = isRoot;
    }

    /**
     * 如果 {@code principal, credentials, authorities, authenticated } 都相同则认为两个对象相等。
     *
     * @param other 这里的 {@code other} 是一个 {@code Authentication}对象
     * @return 如果两个对象相等，则返回 {@code true}
     */
    @Override
    public boolean equals(Object other) {
        if (other instanceof AbstractAuthentication) {
            // isRoot takes no part in equality. Authorities are compared through ComparatorUtils
            // on the stored arrays, and credentials and principal come from the subclass.
            return ComparatorUtils.equals(((AbstractAuthentication) other).authorities, this.authorities)
                    && ComparatorUtils.equals(((AbstractAuthentication) other).getCredentials(), this.getCredentials())
                    && ComparatorUtils.equals(((AbstractAuthentication) other).getPrincipal(), this.getPrincipal())
                    && ((AbstractAuthentication) other).authenticated == this.authenticated;
        }
        return false;
    }

    /**
     * 输出认证信息
     * <p>
     * Print auth info
     *
     * @return 认证信息
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(super.toString()).append(": ");
        sb.append("Principal: ").append(this.getPrincipal()).append("; ");
        // The credentials are never printed, so this string can go to logs without exposing a
        // password.
        sb.append("Password: [PROTECTED]; ");
        sb.append("Authenticated: ").append(this.isAuthenticated()).append("; ");

        if (this.getAuthorities() != null) {
            sb.append("Granted Authorities: ");

            for (int i = 0; i < this.getAuthorities().length; i++) {
                if (i > 0) {
                    sb.append(", ");
                }

                sb.append(this.getAuthorities()[i].toString());
            }
        } else {
            sb.append("Not granted any authorities");
        }

        return sb.toString();
    }

}
