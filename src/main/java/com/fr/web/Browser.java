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
        // Order matters. IE 11 has "Trident/" but no "MSIE ". New Opera also carries "Chrome/" and
        // "Safari/", and Chrome carries "Safari/", so each is tested before the next.
        if (ua.indexOf("MSIE ") >= 0) {
            return new Browser(userAgent, IE, versionAfter(ua, "MSIE "));
        }
        if (ua.indexOf("Trident/") >= 0) {
            // For IE 11 the version follows "rv:": "Trident/7.0; rv:11.0" gives 11.0.
            return new Browser(userAgent, IE, versionAfter(ua, "rv:"));
        }
        if (ua.indexOf("Opera") >= 0 || ua.indexOf("OPR/") >= 0) {
            // New Opera puts its version after "OPR/", old Opera after "Version/".
            return new Browser(userAgent, OPERA, ua.indexOf("OPR/") >= 0 ? versionAfter(ua, "OPR/") : versionAfter(ua, "Version/"));
        }
        if (ua.indexOf("Firefox/") >= 0) {
            return new Browser(userAgent, FIREFOX, versionAfter(ua, "Firefox/"));
        }
        if (ua.indexOf("Chrome/") >= 0) {
            return new Browser(userAgent, CHROME, versionAfter(ua, "Chrome/"));
        }
        if (ua.indexOf("Safari/") >= 0) {
            // The number after "Safari/" is a build number. Safari's own version follows
            // "Version/".
            return new Browser(userAgent, SAFARI, versionAfter(ua, "Version/"));
        }
        // A missing header gives OTHER with version 0, and the user agent is kept as null.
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
            // Only one dot is taken: "MSIE 8.0;" gives 8.0, and "Chrome/120.0.6099" gives 120.0.
            if (c == '.' && !dot) {
                dot = true;
            } else if (!Character.isDigit(c)) {
                break;
            }
            end++;
        }
        try {
            // "8." parses as 8.0. An empty or lone "." text throws and gives 0.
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

    public boolean isFirefox() {
        return FIREFOX.equals(browser);
    }

    /**
     * IE before 8 lays pages out in quirks mode.
     */
    private boolean isOldIE() {
        // An unreadable version is 0, so an IE of unknown version counts as old.
        return isIE() && version < 8;
    }

    /**
     * IE does not centre a page block by its margins, so it is wrapped in a center tag there.
     */
    public boolean shouldWrapCenter() {
        return isIE();
    }

    /**
     * IE draws cells quickly only when each TD carries its full style, so the heavy TD form
     * (when the template asks for it) is used there.
     */
    public boolean shouldConsiderHeavyTD() {
        return isIE();
    }

    /**
     * Browsers other than IE get the standards-mode page templates.
     */
    public boolean shouldCheckHTMLType() {
        return !isIE();
    }

    /**
     * Old IE grows a sheet container to fit its content unless its overflow is hidden.
     */
    public boolean shouldSetOverflowAsHiddenOnSheetContainer() {
        return isOldIE();
    }

    /**
     * IE zooms (CSS zoom) absolutely placed blocks apart from their content, so inner page
     * blocks are placed relatively there.
     */
    public boolean shouldRelativePosition4ZoomCSS() {
        return isIE();
    }

    /**
     * The factor a page block's height is multiplied by. Every browser lays the block out at the
     * height of its content, so it is 1.
     */
    public double getDivExtend() {
        return 1.0;
    }

    /**
     * Firefox lays out a cell spanning rows whose last rows are hidden taller than the visible
     * rows, so only the hidden rows at the tail of the span are taken off its row span there.
     */
    public boolean justDealWithTheHiddenRowsOfTail() {
        return isFirefox();
    }

    /**
     * Firefox drops the right border of the last column of a collapsed-border table.
     */
    public boolean shouldDoSomeStuff4MissingRightBorderOfTable() {
        return isFirefox();
    }

    /**
     * IE sniffs a download without a content type and may open a zip inline, so the zip type is
     * set for it.
     */
    public boolean shouldSetContentTypeOnZipDownload() {
        return isIE();
    }

    /**
     * The file name as it is written in a Content-disposition header: IE and Chrome read it URL
     * encoded in UTF-8, the other browsers read the UTF-8 bytes as they come.
     */
    public String getEncodedFileName4Download(String fileName) {
        if (fileName == null) {
            return "";
        }
        try {
            if (isIE() || CHROME.equals(browser)) {
                // URLEncoder writes spaces as "+", which would show literally in the file name, so
                // they become %20: "a b.xls" gives "a%20b.xls".
                return java.net.URLEncoder.encode(fileName, "UTF-8").replaceAll("\\+", "%20");
            }
            // Each UTF-8 byte is carried in one char, so a header written in ISO-8859-1 sends the
            // UTF-8 bytes unchanged.
            return new String(fileName.getBytes("UTF-8"), "ISO-8859-1");
        } catch (java.io.UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8 and ISO-8859-1, so this is not reached.
            return fileName;
        }
    }

    /**
     * IE takes the ActiveX installer of the Flash player, other browsers the plug-in one.
     */
    public String getFlashPlayerInstallerURL() {
        return isIE() ? "/com/fr/web/core/flash/install_flash_player_ax.exe" : "/com/fr/web/core/flash/install_flash_player.exe";
    }
}
