package com.fr.base.file;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

/**
 * Gives the mail session the user name and password of the mail settings.
 */
public class MailAuthenticator extends Authenticator {
    private String user;
    private String password;

    public MailAuthenticator(String user, String password) {
        this.user = user;
        this.password = password;
    }

    /**
     * Called by the mail session when the server asks for a login.
     */
    protected PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(user, password);
    }
}
