package com.fr.util;

import com.fr.base.BaseUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File, stream and value helpers shared by the server.
 */
public class Utils {

    private Utils() {
    }

    public static void copyBinaryTo(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }

    /**
     * All the bytes of the stream, which is closed; empty for a null stream.
     */
    public static byte[] inputStream2Bytes(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        if (in != null) {
            try {
                copyBinaryTo(in, out);
            } finally {
                in.close();
            }
        }
        return out.toByteArray();
    }

    /**
     * Creates the folder and its parents; true when the folder is there afterwards.
     */
    public static boolean mkdirs(File dir) {
        if (dir == null) {
            return false;
        }
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * Creates the file, and its parent folders, when it isn't there; true when it exists
     * afterwards.
     */
    public static boolean makesureFileExist(File file) throws IOException {
        if (file.exists()) {
            return true;
        }
        mkdirs(file.getParentFile());
        return file.createNewFile() || file.exists();
    }

    /**
     * Deletes a file, or a folder with all it holds.
     */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            deleteFile(children[i]);
        }
        return file.delete();
    }

    /**
     * Opens the folder in the desktop's file browser; on a server without a desktop nothing
     * happens.
     */
    public static void openWindowsFolder(String path) {
        try {
            if (java.awt.Desktop.isDesktopSupported()) {
                java.awt.Desktop.getDesktop().open(new File(path));
            }
        } catch (Exception e) {
            // no desktop to open it in
        }
    }

    /**
     * The class path resources joined in order, each followed by the separator but the last;
     * a resource that isn't there adds nothing.
     */
    public static String concatFiles(String[] resources, char separator) throws IOException {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < resources.length; i++) {
            String text = BaseUtils.readResourceAsString(resources[i]);
            if (text != null) {
                sb.append(text);
            }
            if (i < resources.length - 1) {
                sb.append(separator);
            }
        }
        return sb.toString();
    }

    /**
     * The color as CSS "rgb(r,g,b)"; "" for null.
     */
    public static String javaColorToCSSColor(java.awt.Color color) {
        if (color == null) {
            return "";
        }
        return "rgb(" + color.getRed() + "," + color.getGreen() + "," + color.getBlue() + ")";
    }

    /**
     * The text with every occurrence of the old text replaced, taken literally.
     */
    public static String replaceAllString(String text, String oldText, String newText) {
        if (text == null || oldText == null || oldText.length() == 0) {
            return text;
        }
        return text.replace(oldText, newText == null ? "" : newText);
    }

    /**
     * The text of a value: "" for null, whole numbers without ".0".
     */
    public static String objectToString(Object obj) {
        if (obj == null) {
            return "";
        }
        if (obj instanceof Double || obj instanceof Float) {
            double d = ((Number) obj).doubleValue();
            if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 1e15) {
                return String.valueOf((long) d);
            }
        }
        return obj.toString();
    }
}
