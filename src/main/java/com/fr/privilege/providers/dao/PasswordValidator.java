package com.fr.privilege.providers.dao;

import com.fr.base.XMLable;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.xml.XMLPrintWriter;
import com.fr.base.xml.XMLableReader;

/**
 * Checks a password sent at sign-in against the one stored in the user table: the sent password
 * is encoded, then compared with the stored one.
 */
public abstract class PasswordValidator implements XMLable {

    private static final long serialVersionUID = 6604716236040580247L;

    /**
     * Passwords are stored as they are typed.
     */
    public static final PasswordValidator EMPTY_PASSWORD_VALIDATOR = new PasswordValidator() {
        public String encodePassword(String clientPassword) {
            return clientPassword;
        }
    };

    /**
     * The sent password in the form the table stores it.
     */
    public abstract String encodePassword(String clientPassword);

    /**
     * Whether the sent password matches the stored one.
     */
    public boolean validatePassword(String localPassword, String clientPassword) {
        // A null on either side never matches, not even two nulls.
        if (localPassword == null || clientPassword == null) {
            return false;
        }
        // Only the sent password is encoded; the stored one is compared as it stands.
        return ComparatorUtils.equals(localPassword, encodePassword(clientPassword));
    }

    public void readXML(XMLableReader reader) {
    }

    public void writeXML(XMLPrintWriter writer) {
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
