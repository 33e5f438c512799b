/*
 * Grants every request whatever the authentication, path or type, even when the authentication is
 * null. It has no settings, so reading and writing XML do nothing.
 */
package com.fr.privilege.authority;

import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.privilege.authentication.Authentication;
import com.fr.privilege.filter.core.PrivilegeVote;

/**
 * Templates are not guarded: everyone reaches every template.
 */
public class NoAuthorityControl implements Control {

    private static final long serialVersionUID = -1835402361590573071L;

    public int getID() {
        return -1;
    }

    public PrivilegeVote access(Authentication auth, String path, int type) {
        return PrivilegeVote.SUCCESS;
    }

    public void readXML(XMLableReader reader) {
    }

    public void writeXML(XMLPrintWriter writer) {
    }

    /**
     * With no fields, the shallow copy is complete.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
