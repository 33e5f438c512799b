/*
 * Decides platform access for an Authentication. A user who is not signed in gets MP_AUTH_ERROR
 * and the root manager gets SUCCESS. Any other user gets SUCCESS only when one of their
 * authorities has a name given through setAuthorityName, and MP_ROLE_ERROR otherwise.
 */
package com.fr.web.platform;

import com.fr.base.FRContext;
import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONException;
import com.fr.privilege.authentication.Authentication;
import com.fr.privilege.authority.Authority;
import com.fr.privilege.filter.core.PrivilegeVote;

import java.util.ArrayList;
import java.util.List;

/**
 * The report platform is entered by the root manager and by signed-in users holding one of the
 * named authorities.
 */
public class PermissionAndAuthorityControl {

    private List authorityNames = new ArrayList();

    public int getID() {
        return 1;
    }

    /**
     * Sets the authority names from a JSON array of names.
     */
    public void setAuthorityName(JSONArray names) {
        // Clearing first makes each call replace the whole list, and a null array leaves it empty;
        // on a JSONException, the names read before the bad entry stay in the list.
        authorityNames.clear();
        if (names == null) {
            return;
        }
        try {
            for (int i = 0; i < names.length(); i++) {
                authorityNames.add(names.getString(i));
            }
        } catch (JSONException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    public String[] getAuthorityNames() {
        return (String[]) authorityNames.toArray(new String[authorityNames.size()]);
    }

    public PrivilegeVote access(Authentication auth) {
        // This check comes before isRoot, so a root who is not signed in is refused.
        if (auth == null || !auth.isAuthenticated()) {
            return PrivilegeVote.MP_AUTH_ERROR;
        }
        if (auth.isRoot()) {
            return PrivilegeVote.SUCCESS;
        }
        Authority[] authorities = auth.getAuthorities();
        for (int i = 0; i < authorities.length; i++) {
            // List.contains matches names exactly and case-sensitively, and null entries are
            // skipped.
            if (authorities[i] != null && authorityNames.contains(authorities[i].getName())) {
                return PrivilegeVote.SUCCESS;
            }
        }
        return PrivilegeVote.MP_ROLE_ERROR;
    }
}
