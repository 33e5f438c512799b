package com.fr.util;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.Formula;
import com.fr.report.script.Calculator;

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

    /**
     * Copies until end of stream. Neither stream is flushed or closed here, and the 8192-byte
     * buffer bounds memory per copy.
     */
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
                // The stream is closed even when copying throws. The output is an in-memory buffer
                // with nothing to close.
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
        // An existing folder counts as success. Where a plain file has the name, both checks fail
        // and false is returned.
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
        // The result is ignored. If the parent still isn't there, createNewFile throws
        // IOException.
        mkdirs(file.getParentFile());
        // createNewFile gives false when the file appeared after the check above. exists() still
        // reports that case as success.
        return file.createNewFile() || file.exists();
    }

    /**
     * Deletes a file, or a folder with all it holds.
     */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        // listFiles gives null for a plain file, so only folders recurse. Children go first
        // because a folder can be deleted only once empty, and a child that fails makes the
        // folder's delete return false.
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            deleteFile(children[i]);
        }
        return file.delete();
    }

    /**
     * Writes the files under the folder into the zip stream, each entry named by its path below
     * the folder ("a.xls", "sub/b.xls"); the folder itself is not an entry. The stream stays open.
     */
    public static void zip(java.util.zip.ZipOutputStream zos, File folder) throws IOException {
        zip(zos, folder, "");
    }

    /**
     * The path is the entry name prefix: "" at the top, "sub/" one folder down.
     */
    private static void zip(java.util.zip.ZipOutputStream zos, File file, String path) throws IOException {
        File[] children = file.listFiles();
        // Null when the file isn't a folder or can't be listed, and then nothing is written.
        if (children == null) {
            return;
        }
        // Sorting by path name makes the entry order the same on every run.
        java.util.Arrays.sort(children);
        for (int i = 0; i < children.length; i++) {
            String name = path + children[i].getName();
            if (children[i].isDirectory()) {
                // Folders get no entry of their own, so an empty folder leaves nothing in the zip.
                zip(zos, children[i], name + "/");
                continue;
            }
            zos.putNextEntry(new java.util.zip.ZipEntry(name));
            java.io.FileInputStream in = new java.io.FileInputStream(children[i]);
            try {
                copyBinaryTo(in, zos);
            } finally {
                in.close();
            }
            // Each entry is closed before the next is put.
            zos.closeEntry();
        }
    }

    /**
     * Opens the folder in the desktop's file browser; on a server without a desktop nothing
     * happens.
     */
    public static void openWindowsFolder(String path) {
        // A path that isn't there or a desktop that can't open it throws, and this is swallowed.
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
        // A separator follows every resource but the last, even a missing one. ["a", missing, "c"]
        // with ',' gives "A,,C", where A and C are their texts.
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
        // Alpha is dropped: a half-transparent red gives "rgb(255,0,0)".
        return "rgb(" + color.getRed() + "," + color.getGreen() + "," + color.getBlue() + ")";
    }

    /**
     * The text with every occurrence of the old text replaced, taken literally.
     */
    public static String replaceAllString(String text, String oldText, String newText) {
        // An empty old text would match between every character, so the text comes back unchanged.
        if (text == null || oldText == null || oldText.length() == 0) {
            return text;
        }
        // String.replace takes both texts literally, with no regular expression. A null new text
        // deletes each occurrence.
        return text.replace(oldText, newText == null ? "" : newText);
    }

    /**
     * The text split at each separator; every piece is kept, empty ones too.
     */
    public static String[] splitString(String text, String separator) {
        if (text == null) {
            return new String[0];
        }
        if (separator == null || separator.length() == 0) {
            return new String[]{text};
        }
        java.util.List pieces = new java.util.ArrayList();
        int from = 0;
        int at;
        // Unlike String.split, the separator is literal and trailing empty pieces stay. "a,,b," at
        // "," gives "a", "", "b", "".
        while ((at = text.indexOf(separator, from)) >= 0) {
            pieces.add(text.substring(from, at));
            from = at + separator.length();
        }
        pieces.add(text.substring(from));
        return (String[]) pieces.toArray(new String[pieces.size()]);
    }

    public static String[] splitString(String text, char separator) {
        return splitString(text, String.valueOf(separator));
    }

    /**
     * The value as a number: numbers as they are, text that reads as a number (an Integer or
     * Long when whole), booleans as 1 or 0 and dates as their time. Anything else gives null when
     * returnNull is set, else 0.
     */
    public static Number objectToNumber(Object value, boolean returnNull) {
        if (value instanceof Number) {
            return (Number) value;
        }
        if (value instanceof Boolean) {
            return new Integer(((Boolean) value).booleanValue() ? 1 : 0);
        }
        if (value instanceof java.util.Date) {
            // A date gives its milliseconds since the epoch as a Long.
            return new Long(((java.util.Date) value).getTime());
        }
        if (value != null) {
            String text = value.toString().trim();
            try {
                // The text is parsed as a long first so whole values stay exact. "42" gives
                // Integer 42, "3000000000" a Long, and "1.5" or "1e3" a Double.
                long l = Long.parseLong(text);
                return l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE ? (Number) new Integer((int) l) : new Long(l);
            } catch (NumberFormatException e) {
                try {
                    return new Double(text);
                } catch (NumberFormatException e2) {
                    // not a number
                }
            }
        }
        // With returnNull false, null and unreadable text give Integer 0.
        return returnNull ? null : new Integer(0);
    }

    /**
     * The number the text reads as, or null when it reads as none.
     */
    public static Number string2Number(String text) {
        // Null text gives null without a call. Text that reads as no number also gives null, since
        // returnNull is set.
        return text == null ? null : objectToNumber(text, true);
    }

    /**
     * The text of a double without an exponent or trailing zeros: 1.0 gives "1", 0.25 "0.25".
     */
    public static String doubleToString(double d) {
        // BigDecimal.valueOf throws for NaN and infinities, so they keep Java's text "NaN" and
        // "Infinity".
        if (Double.isNaN(d) || Double.isInfinite(d)) {
            return String.valueOf(d);
        }
        // valueOf goes through Double.toString, so 0.1 gives "0.1", not its binary expansion.
        // 100.0 strips to 1E+2 and toPlainString gives "100".
        String text = java.math.BigDecimal.valueOf(d).stripTrailingZeros().toPlainString();
        return "-0".equals(text) ? "0" : text;
    }

    /**
     * The text of a number without trailing zeros, as doubleToString.
     */
    public static String convertNumberStringToString(Number number) {
        if (number == null) {
            return "";
        }
        if (number instanceof Float) {
            // A Float goes through its own text: 0.1f widened is 0.10000000149011612, but its text
            // gives "0.1".
            return doubleToString(Double.parseDouble(number.toString()));
        }
        return doubleToString(number.doubleValue());
    }

    /**
     * Evaluates the formula with the calculator and keeps the value as its result; a formula
     * that fails is logged and keeps no result.
     */
    public static void dealFormulaValue(Formula formula, Calculator calculator) {
        try {
            formula.setResult(calculator.evalValue(formula.getContent()));
        } catch (Exception e) {
            // The result is cleared so no value of an earlier evaluation is left behind.
            formula.setResult(null);
            FRContext.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * As dealFormulaValue when the value is a formula; other values are left as they are.
     */
    public static void dealFormulaValue(Object value, Calculator calculator) {
        if (value instanceof Formula) {
            dealFormulaValue((Formula) value, calculator);
        }
    }

    /**
     * The text of a character large object; "" when it can't be read.
     */
    public static String clob2String(java.sql.Clob clob) {
        try {
            // Clob positions start at 1, so this reads from the first character. A null clob is
            // not caught here.
            return clob.getSubString(1, (int) clob.length());
        } catch (java.sql.SQLException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return "";
        }
    }

    /**
     * The value as a cell shows it: the text of a character large object, and binary data
     * (bytes, a binary object or a blob) as the image it holds when shown as an image; other
     * values as they are.
     */
    public static Object resolveOtherValue(Object value, boolean showAsImage) {
        if (value instanceof java.sql.Clob) {
            return clob2String((java.sql.Clob) value);
        }
        byte[] bytes = null;
        try {
            if (value instanceof byte[]) {
                bytes = (byte[]) value;
            } else if (value instanceof com.fr.data.core.db.BinaryObject) {
                bytes = ((com.fr.data.core.db.BinaryObject) value).getBytes();
            } else if (value instanceof java.sql.Blob) {
                bytes = inputStream2Bytes(((java.sql.Blob) value).getBinaryStream());
            }
        } catch (Exception e) {
            // A read failure is logged, and the value then comes back as it was.
            FRContext.getLogger().error(e.getMessage(), e);
        }
        if (bytes != null && showAsImage) {
            // Bytes that readImage can't turn into an image leave the value as it was. Without
            // showAsImage the bytes read are not used.
            java.awt.Image image = BaseUtils.readImage(new java.io.ByteArrayInputStream(bytes));
            if (image != null) {
                return image;
            }
        }
        return value;
    }

    /**
     * A zip stream over the output stream with its one entry open, so a book is written straight
     * into it. Flushing it finishes the zip: the book is written whole and flushed once, and the
     * caller then closes the stream underneath.
     */
    public static java.util.zip.ZipOutputStream toZipOut(OutputStream out) throws IOException {
        // finish writes the zip's directory without closing the stream underneath. After that, a
        // write throws ZipException because no entry is open.
        java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(out) {
            public void flush() throws IOException {
                finish();
                super.flush();
            }
        };
        // There is only one entry. toZipIn takes the first entry whatever its name.
        zip.putNextEntry(new java.util.zip.ZipEntry("content"));
        return zip;
    }

    /**
     * A zip stream over the input stream, at the start of its first entry (the book that
     * toZipOut wrote).
     */
    public static java.util.zip.ZipInputStream toZipIn(InputStream in) throws IOException {
        java.util.zip.ZipInputStream zip = new java.util.zip.ZipInputStream(in);
        // With no entry in the stream this gives null, and reads then give end of stream.
        zip.getNextEntry();
        return zip;
    }

    /**
     * Swaps the elements at the two indexes of the list.
     */
    public static void swap(java.util.List list, int i, int j) {
        java.util.Collections.swap(list, i, j);
    }

    /**
     * The text of a value: "" for null, whole numbers without ".0", dates and times as
     * "yyyy-MM-dd HH:mm:ss".
     */
    public static String objectToString(Object obj) {
        if (obj == null) {
            return "";
        }
        // java.sql.Date and Time keep their own toString. A Timestamp is formatted here and loses
        // its fraction.
        if (obj instanceof java.util.Date && !(obj instanceof java.sql.Date) && !(obj instanceof java.sql.Time)) {
            // A new format on each call, since SimpleDateFormat can't be shared between threads.
            // It uses the default time zone.
            return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((java.util.Date) obj);
        }
        if (obj instanceof Double || obj instanceof Float) {
            double d = ((Number) obj).doubleValue();
            // 3.0 gives "3" and 2.5 "2.5". 1e8 gives "100000000" where toString would give
            // "1.0E8", while 1e15 and above keep toString. NaN fails d == rint(d).
            if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 1e15) {
                return String.valueOf((long) d);
            }
        }
        return obj.toString();
    }

    /**
     * The font families a report's styles can use: those of the machine's graphics environment,
     * named in the server's locale.
     */
    public static String[] getAvailableFontFamilyNames4Report() {
        return java.awt.GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames(FRContext.getLocale());
    }
}
