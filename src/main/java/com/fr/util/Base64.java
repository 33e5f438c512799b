package com.fr.util;

import com.fr.base.BaseUtils;

import java.awt.Image;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Base64 text of bytes and images, and bytes back from the text.
 */
public class Base64 {

    private Base64() {
    }

    /**
     * The bytes as Base64 text on one line; empty for null.
     */
    public static String encode(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        // The basic encoder adds no line breaks, so long input still gives one line of text.
        return java.util.Base64.getEncoder().encodeToString(bytes);
    }

    /**
     * The image written in the format (such as "png") as Base64 text; empty when the image is
     * null or cannot be written.
     */
    public static String encode(Image image, String format) {
        if (image == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        BaseUtils.writeImage(image, format, out);
        return encode(out.toByteArray());
    }

    /**
     * The bytes of Base64 text; line breaks in the text are skipped. Null gives an empty array.
     */
    public static byte[] decode(String text) {
        if (text == null) {
            return new byte[0];
        }
        // The MIME decoder skips characters outside the Base64 alphabet, line breaks among them,
        // where the basic decoder would throw. Bad padding still throws IllegalArgumentException.
        return java.util.Base64.getMimeDecoder().decode(text);
    }
}
