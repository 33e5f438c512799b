package com.fr.base;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

public class BaseUtils {

    private BaseUtils() {
    }

    /**
     * A resource on the class path; the path is taken from the class path root with or without a
     * leading slash. Null when there is none.
     */
    public static InputStream readResource(String path) {
        if (path == null) {
            return null;
        }
        String p = path.replace('\\', '/');
        if (!p.startsWith("/")) {
            p = "/" + p;
        }
        return BaseUtils.class.getResourceAsStream(p);
    }

    /**
     * The resource's text in UTF-8, or null when there is none.
     */
    public static String readResourceAsString(String path) throws IOException {
        InputStream in = readResource(path);
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return new String(out.toByteArray(), "UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * The image in a class path resource, or null when there is none or it can't be read.
     */
    public static BufferedImage readImage(String path) {
        InputStream in = readResource(path);
        if (in == null) {
            return null;
        }
        return readImage(in);
    }

    /**
     * The image in the stream, or null when it can't be read.
     */
    public static BufferedImage readImage(InputStream in) {
        try {
            return ImageIO.read(in);
        } catch (IOException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * The icon of an image resource, or null when there is none.
     */
    public static Icon readIcon(String path) {
        Image image = readImage(path);
        return image == null ? null : new ImageIcon(image);
    }

    /**
     * Writes the image in the format ("png", "jpg", ...).
     */
    public static void writeImage(Image image, String format, OutputStream out) throws IOException {
        BufferedImage buffered;
        if (image instanceof BufferedImage) {
            buffered = (BufferedImage) image;
        } else {
            buffered = new BufferedImage(Math.max(1, image.getWidth(null)), Math.max(1, image.getHeight(null)), BufferedImage.TYPE_INT_ARGB);
            buffered.getGraphics().drawImage(image, 0, 0, null);
        }
        ImageIO.write(buffered, format, out);
    }

    /**
     * Whether the character is a Latin letter, which a word wrap keeps with its neighbour.
     */
    public static boolean isLetter(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
    }

    /**
     * The cell a name such as "B3" stands for (column B, row 3, both counted from 0 as 1 and 2).
     */
    public static ColumnRow convertCellStringToColumnRow(String cell) {
        return ColumnRow.valueOf(cell);
    }
}
