package com.fr.base;

public class StringUtils {
    public static final String EMPTY = "";

    private StringUtils() {
    }

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    /**
     * True for null, "" and text of whitespace only.
     */
    public static boolean isBlank(String str) {
        // trim removes only characters up to the space character, so control characters count as
        // blank while a no-break space does not.
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    public static String trim(String str) {
        return str == null ? null : str.trim();
    }

    /**
     * The text with the prefix put in front, unless it already starts with it.
     */
    public static String perfectStart(String str, String prefix) {
        if (str == null) {
            // A null text gives the prefix alone.
            return prefix;
        }
        return str.startsWith(prefix) ? str : prefix + str;
    }

    /**
     * The text with the suffix put at the end, unless it already ends with it.
     */
    public static String perfectEnd(String str, String suffix) {
        if (str == null) {
            return suffix;
        }
        return str.endsWith(suffix) ? str : str + suffix;
    }

    /**
     * Whether the two texts are equal once a trailing ignore string is taken off each.
     */
    public static boolean equalsIgnore(String str1, String str2, String ignore) {
        if (str1 == null || str2 == null) {
            // Two nulls are equal; a single null is not.
            return str1 == str2;
        }
        return cutEnd(str1, ignore).equals(cutEnd(str2, ignore));
    }

    private static String cutEnd(String str, String end) {
        // Only one trailing copy is cut, so with "/" ignored, "a//" and "a" are not equal.
        return end != null && end.length() > 0 && str.endsWith(end) ? str.substring(0, str.length() - end.length()) : str;
    }

    /**
     * Whether the text holds a CJK ideograph.
     */
    public static boolean containChinese(String str) {
        if (str == null) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            // Only the basic CJK Unified Ideographs block counts. Text is checked char by char, so
            // ideographs outside the BMP are not found.
            if (Character.UnicodeBlock.of(str.charAt(i)) == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS) {
                return true;
            }
        }
        return false;
    }
}
