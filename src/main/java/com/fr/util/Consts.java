package com.fr.util;

/**
 * The server's name and version as shown to users.
 */
public class Consts {
    /**
     * The trailing space lets text follow directly: APP_NAME + VERSION gives "Report Server 6.5".
     */
    public static final String APP_NAME = "Report Server ";
    public static final String VERSION = "6.5";
    public static final String COMPANY_NAME = "Report Server";
    public static final String HISTORY = "";

    private Consts() {
    }
}
