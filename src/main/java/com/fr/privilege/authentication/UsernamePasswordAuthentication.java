package com.fr.privilege.authentication;

/**
 * A user name and password sent at sign-in, not yet authenticated until a provider passes it.
 */
public class UsernamePasswordAuthentication extends AbstractCommonAuthentication {

    private static final long serialVersionUID = 3195807762093041468L;

    private String username;
    private String password;

    /**
     * Either value may be null; both are stored as given, with no trimming or check.
     */
    public UsernamePasswordAuthentication(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getPassWord() {
        return password;
    }

    public String getUserName() {
        return username;
    }
}
