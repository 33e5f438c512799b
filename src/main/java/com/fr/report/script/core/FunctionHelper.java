package com.fr.report.script.core;

/**
 * Helpers shared by the formula functions.
 */
public class FunctionHelper {

    private FunctionHelper() {
    }

    /**
     * The number as the formula engine returns it: a whole value as an Integer (or a Long when it
     * does not fit), anything else, infinities and NaN included, as a Double.
     */
    public static Number asNumber(double d) {
        // NaN and infinities skip this branch and stay Double; 3.0 gives Integer 3, 3.5 gives
        // Double 3.5.
        if (!Double.isNaN(d) && !Double.isInfinite(d) && d == Math.rint(d)) {
            if (d >= Integer.MIN_VALUE && d <= Integer.MAX_VALUE) {
                return new Integer((int) d);
            }
            // Whole but past the int range, e.g. 3e9 gives Long 3000000000.
            if (d >= Long.MIN_VALUE && d <= Long.MAX_VALUE) {
                return new Long((long) d);
            }
        }
        return new Double(d);
    }

    /**
     * An Integer when the value fits, else a Long.
     */
    public static Number asNumber(long l) {
        // E.g. 2147483648L stays a Long, 42L becomes Integer 42.
        if (l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE) {
            return new Integer((int) l);
        }
        return new Long(l);
    }
}
