package com.fr.web.platform;

import com.fr.privilege.authentication.Authentication;
import com.fr.privilege.filter.core.PrivilegeVote;

/**
 * The report platform is entered by any signed-in user.
 */
public class PermissionControl {

    public int getID() {
        return 0;
    }

    public PrivilegeVote access(Authentication auth) {
        // A null or unauthenticated auth gives MP_AUTH_ERROR. Any authenticated user passes,
        // whatever authorities they hold.
        if (auth == null || !auth.isAuthenticated()) {
            return PrivilegeVote.MP_AUTH_ERROR;
        }
        return PrivilegeVote.SUCCESS;
    }
}
