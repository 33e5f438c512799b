package com.fr.privilege.authentication;

/**
 * A common authentication whose principal is the user name and whose credentials are the
 * password.
 */
public abstract class AbstractCommonAuthentication extends AbstractAuthentication implements CommonAuthentication {

    private static final long serialVersionUID = -2086516391823045017L;

    /**
     * Credentials and principal are the subclass's password and user name.
     */
    public Object getCredentials() {
        return getPassWord();
    }

    public Object getPrincipal() {
        return getUserName();
    }
}
