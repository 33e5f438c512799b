package com.fr.base;

import com.fr.base.core.json.JSONArray;
import com.fr.base.core.json.JSONException;
import com.fr.base.core.json.JSONObject;

/**
 * Static text encoders. Null input gives "" from every method except jsonEncode, which writes
 * "null", and jsonDecode and the password pair, which give null.
 */
public class CodeUtils {

    private CodeUtils() {
    }

    public static String htmlEncode(String text) {
        if (text == null) {
            return "";
        }
        // This is only the initial capacity; the buffer grows past it whenever a character is
        // replaced by an entity.
        StringBuffer sb = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                // The single quote has no named entity in HTML 4, so the numeric reference is
                // used; the result then fits attribute values in either kind of quotes.
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Every character past ASCII, and '[' itself, is written as "[hex]" of its code, so the
     * text passes through any charset; the browser side reads it back.
     */
    public static String cjkEncode(String text) {
        if (text == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // '[' is encoded too, so cjkDecode never misreads a literal bracket: 'é' (0xe9)
            // becomes "[e9]" and '[' becomes "[5b]". Characters outside the BMP come as two
            // surrogate chars and are encoded one by one.
            if (c > 127 || c == '[') {
                sb.append('[').append(Integer.toHexString(c)).append(']');
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Reads back what cjkEncode wrote; a "[" not followed by hex digits and "]" stays as it is.
     */
    public static String cjkDecode(String text) {
        if (text == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (c == '[') {
                int end = text.indexOf(']', i + 1);
                // At most four hex digits may stand between the brackets (end - i <= 5), which is
                // the range of one char. "[]" and longer groups are copied as plain text.
                if (end > i + 1 && end - i <= 5) {
                    try {
                        sb.append((char) Integer.parseInt(text.substring(i + 1, end), 16));
                        i = end + 1;
                        continue;
                    } catch (NumberFormatException e) {
                        // not an encoded character
                    }
                }
            }
            sb.append(c);
            i++;
        }
        return sb.toString();
    }

    /**
     * Escapes a text for a JavaScript string literal in either kind of quotes.
     */
    public static String javascriptEncode(String text) {
        if (text == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * The JSON text of a value with every character past ASCII written as a \\u escape.
     */
    public static String jsonEncode(Object value) {
        String json = value == null ? "null" : value.toString();
        StringBuffer sb = new StringBuffer(json.length());
        for (int i = 0; i < json.length(); i++) {
            char c = json.charAt(i);
            // The hex digits are padded to four, so 0xe9 gives 00e9 after the backslash and u.
            // ASCII, including quotes and escapes already in the JSON text, passes unchanged.
            if (c > 127) {
                String hex = Integer.toHexString(c);
                sb.append("\\u");
                for (int k = hex.length(); k < 4; k++) {
                    sb.append('0');
                }
                sb.append(hex);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Reads JSON text: an object, an array, or a single value.
     */
    public static Object jsonDecode(String text) throws JSONException {
        if (text == null) {
            return null;
        }
        // The text is trimmed so that leading whitespace does not hide the opening brace or
        // bracket.
        String t = text.trim();
        if (t.startsWith("{")) {
            return new JSONObject(t);
        }
        if (t.startsWith("[")) {
            return new JSONArray(t);
        }
        // A bare value such as 12, true or a quoted string is parsed as the only element of an
        // array.
        return new JSONArray("[" + t + "]").get(0);
    }

    private static final String PASSWORD_PREFIX = "___";

    /**
     * Stores a password so that it isn't plain in the settings file: each character is shifted by
     * its position and written as four hex digits. passwordDecode reads it back.
     */
    public static String passwordEncode(String password) {
        if (password == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer(PASSWORD_PREFIX);
        for (int i = 0; i < password.length(); i++) {
            // For example, "aa" gives "___006e0075": 97 + 0 + 13 = 0x6e, then 97 + 7 + 13 = 0x75.
            // The mask keeps each sum within four hex digits.
            String hex = Integer.toHexString((password.charAt(i) + i * 7 + 13) & 0xFFFF);
            for (int k = hex.length(); k < 4; k++) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    /**
     * Reads back passwordEncode; a text not in that form is taken as a plain password.
     */
    public static String passwordDecode(String encoded) {
        // A prefixed text whose rest is not a whole number of four-digit groups is returned as a
        // plain password.
        if (encoded == null || !encoded.startsWith(PASSWORD_PREFIX) || (encoded.length() - PASSWORD_PREFIX.length()) % 4 != 0) {
            return encoded;
        }
        StringBuffer sb = new StringBuffer();
        try {
            for (int i = PASSWORD_PREFIX.length(), k = 0; i < encoded.length(); i += 4, k++) {
                // k is the character's position, and the mask undoes any wrap past 0xFFFF made
                // while encoding.
                sb.append((char) ((Integer.parseInt(encoded.substring(i, i + 4), 16) - k * 7 - 13) & 0xFFFF));
            }
        } catch (NumberFormatException e) {
            // If any group is not hex, the whole text is taken as a plain password.
            return encoded;
        }
        return sb.toString();
    }
}
