package com.fr.util;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * Pinyin of Chinese text, handed on to pinyin4j.
 */
public class PinYinUtils {

    private PinYinUtils() {
    }

    /**
     * The first letter of the pinyin of each Chinese character (its first reading); other
     * characters stay as they are. For example "报表a" gives "bba".
     */
    public static String pinyinFirstLetters(String text) {
        if (text == null) {
            return "";
        }
        // The result has exactly one character per input character, so its length is the capacity.
        StringBuffer sb = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Characters up to 127 are never looked up. A character with no reading (null or an
            // empty array) stays as it is.
            String[] readings = c > 127 ? PinyinHelper.toHanyuPinyinStringArray(c) : null;
            if (readings != null && readings.length > 0 && readings[0].length() > 0) {
                // A reading carries its tone digit, as in "bao3". Only its first letter is taken,
                // so tones never show.
                sb.append(readings[0].charAt(0));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
