package com.fr.privilege.constants;

/**
 * The names a visit is logged under when its user or role is not known.
 */
public class PrivilegeConstants {
    /**
     * The user of a visit without sign-in.
     */
    public static final String USER_UNLOGIN = "unlogin";
    /**
     * The role of a visit without sign-in.
     */
    public static final String ROLE_UNKNOWN = "unknown";
    /**
     * The role of a signed-in user who has no role.
     */
    public static final String ROLE_UNDEFINED = "undefined";

    /**
     * Holds constants only and is never instantiated.
     */
    private PrivilegeConstants() {
    }
}
