/*
 * Grants any path and type once the authentication is present and authenticated, and otherwise
 * answers MP_AUTH_ERROR. Roles and the root flag are never consulted, and there is nothing to
 * store in XML.
 */
package com.fr.privilege.authority;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.privilege.authentication.Authentication;
import com.fr.privilege.filter.core.PrivilegeVote;

/**
 * Templates are reached by any user who has signed in.
 */
public class PermissonControl implements Control {

    private static final long serialVersionUID = 2204937461823617042L;

    public int getID() {
        return 0;
    }

    /**
     * Path and type are ignored, so a signed-in user reaches every template.
     */
    public PrivilegeVote access(Authentication auth, String path, int type) {
        if (auth == null || !auth.isAuthenticated()) {
            return PrivilegeVote.MP_AUTH_ERROR;
        }
        return PrivilegeVote.SUCCESS;
    }

    public void readXML(XMLableReader reader) {
    }

    public void writeXML(XMLPrintWriter writer) {
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
