package com.fr.web;

import javax.servlet.http.HttpServletRequest;

/**
 * The browser a request comes from, read from its User-Agent header.
 */
public class Browser {
    public static final String IE = "IE";
    public static final String FIREFOX = "Firefox";
    public static final String CHROME = "Chrome";
    public static final String SAFARI = "Safari";
    public static final String OPERA = "Opera";
    public static final String OTHER = "Other";

    private String userAgent;
    private String browser;
    private double version;

    private Browser(String userAgent, String browser, double version) {
        this.userAgent = userAgent;
        this.browser = browser;
        this.version = version;
    }

    public static Browser resolve(HttpServletRequest req) {
        String ua = req == null ? null : req.getHeader("User-Agent");
        return resolve(ua);
    }

    public static Browser resolve(String userAgent) {
        String ua = userAgent == null ? "" : userAgent;
        if (ua.indexOf("MSIE ") >= 0) {
            return new Browser(userAgent, IE, versionAfter(ua, "MSIE "));
        }
        if (ua.indexOf("Trident/") >= 0) {
            return new Browser(userAgent, IE, versionAfter(ua, "rv:"));
        }
        if (ua.indexOf("Opera") >= 0 || ua.indexOf("OPR/") >= 0) {
            return new Browser(userAgent, OPERA, ua.indexOf("OPR/") >= 0 ? versionAfter(ua, "OPR/") : versionAfter(ua, "Version/"));
        }
        if (ua.indexOf("Firefox/") >= 0) {
            return new Browser(userAgent, FIREFOX, versionAfter(ua, "Firefox/"));
        }
        if (ua.indexOf("Chrome/") >= 0) {
            return new Browser(userAgent, CHROME, versionAfter(ua, "Chrome/"));
        }
        if (ua.indexOf("Safari/") >= 0) {
            return new Browser(userAgent, SAFARI, versionAfter(ua, "Version/"));
        }
        return new Browser(userAgent, OTHER, 0);
    }

    /**
     * The number (major.minor) after the marker, or 0.
     */
    private static double versionAfter(String ua, String marker) {
        int i = ua.indexOf(marker);
        if (i < 0) {
            return 0;
        }
        int start = i + marker.length();
        int end = start;
        boolean dot = false;
        while (end < ua.length()) {
            char c = ua.charAt(end);
            if (c == '.' && !dot) {
                dot = true;
            } else if (!Character.isDigit(c)) {
                break;
            }
            end++;
        }
        try {
            return Double.parseDouble(ua.substring(start, end));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getUserAgent() {
        return userAgent;
    }

    public String getBrowser() {
        return browser;
    }

    public double getVersion() {
        return version;
    }

    public boolean isIE() {
        return IE.equals(browser);
    }

    /**
     * IE takes the ActiveX installer of the Flash player, other browsers the plug-in one.
     */
    public String getFlashPlayerInstallerURL() {
        return isIE() ? "/com/fr/web/core/flash/install_flash_player_ax.exe" : "/com/fr/web/core/flash/install_flash_player.exe";
    }
}
