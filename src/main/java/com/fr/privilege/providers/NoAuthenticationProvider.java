/*
 * Passes every sign-in attempt. isRootManager is still consulted, so the root manager's name and
 * password also set the root flag and root authority. Anyone else is marked authenticated with no
 * authorities set here. Only a null authentication fails, by an exception.
 */
package com.fr.privilege.providers;

import com.fr.base.Inter;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;
import com.fr.privilege.authentication.Authentication;

/**
 * No authentication: every user who signs in is taken as authenticated, with no roles.
 */
public class NoAuthenticationProvider extends AbstractAuthenticationProvider {

    private static final long serialVersionUID = 8217300947566124907L;

    public int uType() {
        return -1;
    }

    public boolean authenticate(Authentication authentication) throws Exception {
        if (authentication == null) {
            throw new Exception(Inter.getLocText("Privilege-The_Authentication_Can_Not_Be_Null") + ".");
        }
        isRootManager(authentication);
        authentication.setAuthenticated(true);
        return true;
    }

    public void readXML(XMLableReader reader) {
    }

    public void writeXML(XMLPrintWriter writer) {
    }
}
