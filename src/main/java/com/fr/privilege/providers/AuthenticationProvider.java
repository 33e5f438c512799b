package com.fr.privilege.providers;

import com.fr.base.XMLable;
import com.fr.privilege.authentication.Authentication;
import com.fr.privilege.authority.Authority;

/**
 * Checks who a user is at sign-in, and gives the user's authorities (roles).
 */
public interface AuthenticationProvider extends XMLable {

    /**
     * The kind of provider: -1 none, 0 table data, 1 LDAP, 2 HTTP.
     */
    public int uType();

    /**
     * Authenticates: on success marks the authentication authenticated, gives it its
     * authorities and answers true.
     */
    public boolean authenticate(Authentication authentication) throws Exception;

    /**
     * All the authorities (roles) the provider knows.
     */
    public Authority[] listAuthorities() throws Exception;
}
