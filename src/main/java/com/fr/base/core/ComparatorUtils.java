package com.fr.base.core;

import java.awt.Image;
import java.awt.image.PixelGrabber;
import java.util.Date;

public class ComparatorUtils {

    private ComparatorUtils() {
    }

    /**
     * Null-safe equality; numbers of different classes are equal when their values are, and
     * arrays are compared element by element.
     */
    public static boolean equals(Object obj1, Object obj2) {
        if (obj1 == obj2) {
            return true;
        }
        if (obj1 == null || obj2 == null) {
            return false;
        }
        if (obj1 instanceof Number && obj2 instanceof Number && obj1.getClass() != obj2.getClass()) {
            return ((Number) obj1).doubleValue() == ((Number) obj2).doubleValue();
        }
        if (obj1 instanceof Object[] && obj2 instanceof Object[]) {
            Object[] a1 = (Object[]) obj1;
            Object[] a2 = (Object[]) obj2;
            if (a1.length != a2.length) {
                return false;
            }
            for (int i = 0; i < a1.length; i++) {
                if (!equals(a1[i], a2[i])) {
                    return false;
                }
            }
            return true;
        }
        return obj1.equals(obj2);
    }

    /**
     * Column names of table data match ignoring case.
     */
    public static boolean tableDataColumnNameEquals(String name1, String name2) {
        if (name1 == null || name2 == null) {
            return name1 == name2;
        }
        return name1.equalsIgnoreCase(name2);
    }

    /**
     * Orders nulls first, numbers by value, dates by time, booleans false first, and anything
     * else by its text.
     */
    public static int compare(Object obj1, Object obj2) {
        if (obj1 == obj2) {
            return 0;
        }
        if (obj1 == null) {
            return -1;
        }
        if (obj2 == null) {
            return 1;
        }
        if (obj1 instanceof Number && obj2 instanceof Number) {
            return Double.compare(((Number) obj1).doubleValue(), ((Number) obj2).doubleValue());
        }
        if (obj1 instanceof Date && obj2 instanceof Date) {
            return ((Date) obj1).compareTo((Date) obj2);
        }
        if (obj1 instanceof Boolean && obj2 instanceof Boolean) {
            return ((Boolean) obj1).compareTo((Boolean) obj2);
        }
        if (obj1 instanceof Comparable && obj1.getClass() == obj2.getClass()) {
            return ((Comparable) obj1).compareTo(obj2);
        }
        return obj1.toString().compareTo(obj2.toString());
    }

    /**
     * Images are equal when they have the same size and the same pixels.
     */
    public static boolean imageEquals(Image image1, Image image2) {
        if (image1 == image2) {
            return true;
        }
        if (image1 == null || image2 == null) {
            return false;
        }
        int w = image1.getWidth(null);
        int h = image1.getHeight(null);
        if (w != image2.getWidth(null) || h != image2.getHeight(null)) {
            return false;
        }
        if (w <= 0 || h <= 0) {
            return true;
        }
        int[] p1 = new int[w * h];
        int[] p2 = new int[w * h];
        try {
            new PixelGrabber(image1, 0, 0, w, h, p1, 0, w).grabPixels();
            new PixelGrabber(image2, 0, 0, w, h, p2, 0, w).grabPixels();
        } catch (InterruptedException e) {
            return false;
        }
        return java.util.Arrays.equals(p1, p2);
    }
}
