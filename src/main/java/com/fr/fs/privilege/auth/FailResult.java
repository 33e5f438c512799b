/*
 * Reports a failed sign-in: success() is false, getMessage gives the reason passed in, and no
 * authentication is returned.
 */
package com.fr.fs.privilege.auth;

/**
 * A sign-in that failed, with the reason.
 */
public class FailResult implements AuthenticateResult {

    private String message;

    public FailResult(String message) {
        this.message = message;
    }

    public boolean success() {
        return false;
    }

    public String getMessage() {
        return message;
    }

    public FSAuthentication getFSAuthentication() {
        return null;
    }
}
