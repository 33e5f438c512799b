package com.fr.privilege.providers;

import com.fr.base.core.ComparatorUtils;
import com.fr.privilege.authentication.Authentication;
import com.fr.privilege.authority.Authority;
import com.fr.privilege.manager.PrivilegeManager;

/**
 * Base of the providers: the root manager set in the privilege manager signs in whatever the
 * provider.
 */
public abstract class AbstractAuthenticationProvider implements AuthenticationProvider {

    private static final long serialVersionUID = -5173394063850120938L;

    /**
     * When the authentication carries the root manager's name and password it is marked
     * authenticated and root, with the root manager's name as its authority, and true is
     * answered; a null authentication answers false.
     */
    protected boolean isRootManager(Authentication authentication) {
        if (authentication == null) {
            return false;
        }
        PrivilegeManager pm = PrivilegeManager.getInstance();
        // Principal and credentials are turned into strings and compared with the manager's
        // settings. A null principal or null credentials never matches.
        if (authentication.getPrincipal() != null
                && ComparatorUtils.equals(String.valueOf(authentication.getPrincipal()), pm.getRootManagerName())
                && authentication.getCredentials() != null
                && ComparatorUtils.equals(String.valueOf(authentication.getCredentials()), pm.getRootManagerPassword())) {
            authentication.setAuthenticated(true);
            authentication.setRoot(true);
            // The root manager's only authority is one named after the root manager.
            authentication.setAuthorities(new Authority[]{new Authority(pm.getRootManagerName())});
            return true;
        }
        return false;
    }

    /**
     * This base knows no roles and answers an empty array.
     */
    public Authority[] listAuthorities() throws Exception {
        return new Authority[0];
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
