/*
 * Reports a passed sign-in: success() is true, getMessage returns null, and getFSAuthentication
 * gives back the authentication passed in.
 */
package com.fr.fs.privilege.auth;

/**
 * A sign-in that passed, with the user's authentication.
 */
public class SuccessResult implements AuthenticateResult {

    private FSAuthentication authentication;

    public SuccessResult(FSAuthentication authentication) {
        this.authentication = authentication;
    }

    public boolean success() {
        return true;
    }

    public String getMessage() {
        return null;
    }

    public FSAuthentication getFSAuthentication() {
        return authentication;
    }
}
