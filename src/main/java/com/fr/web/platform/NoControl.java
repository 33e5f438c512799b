package com.fr.web.platform;

import com.fr.privilege.authentication.Authentication;
import com.fr.privilege.filter.core.PrivilegeVote;

/**
 * The report platform is not guarded: everyone enters.
 */
public class NoControl {

    public int getID() {
        return -1;
    }

    public PrivilegeVote access(Authentication auth) {
        // Every auth passes, even a null or unauthenticated one.
        return PrivilegeVote.SUCCESS;
    }
}
