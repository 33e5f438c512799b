package com.fr.privilege.authentication;

import com.fr.privilege.authority.Authority;

/**
 * <p/>
 * 无密码用户，强制认为已经经过验证
 * <p/>
 */
public class FreeAuthentication extends AbstractCommonAuthentication {

    private static final long serialVersionUID = 5794585709061643035L;

    /**
     * 用户名
     */
    private String username = null;

    /**
     * 空构造器
     */
    public FreeAuthentication() {
        // Starts with an empty authority array, never null.
        this(new Authority[0]);
    }

    /**
     * 构造器
     *
     * @param authority 所拥有的权限
     */
    public FreeAuthentication(Authority authority) {
        // A null authority still produces a one-element array holding null.
        this(new Authority[]{authority});
    }

    /**
     * 构造器
     *
     * @param authorities 所拥有的权限列表
     */
    public FreeAuthentication(Authority[] authorities) {
        this(null, authorities);
    }

    /**
     * 构造器
     *
     * @param username    用户名
     * @param authorities 所拥有的权限列表
     */
    public FreeAuthentication(String username, Authority[] authorities) {
        // The username may be null when built through the shorter constructors.
        this.username = username;
        this.setAuthorities(authorities);

        // 因为是无密码用户，所以默认已经验证
        this.setAuthenticated(true);
    }

    /**
     * 密码永远返回为 null
     *
     * @return 密码
     */
    @Override
    public String getPassWord() {
        return null;
    }

    /**
     * 返回用户名
     *
     * @return 用户名
     */
    @Override
    public String getUserName() {
        return this.username;
    }
}
