package com.fr.base.unit;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A length. Every length is kept as a whole number of FU, the base unit; the subclasses only
 * say in which unit a length was given. One inch is {@link #FU_PER_INCH} FU, so inches,
 * millimetres, points and old (96 dpi) pixels are all whole numbers of FU.
 */
public abstract class UNIT implements Serializable, Cloneable {
    private static final long serialVersionUID = 6425981839467617372L;

    /**
     * FU in one inch: 72 points of 50800, 25.4 millimetres of 144000, 96 old pixels of 38100.
     */
    public static final long FU_PER_INCH = 3657600L;
    /**
     * 3657600 divides exactly by 72 and 96. A divisor that didn't would be truncated here.
     */
    public static final long FU_PER_PT = FU_PER_INCH / 72;
    /**
     * 3657600 / 25.4 is exactly 144000.
     */
    public static final long FU_PER_MM = 144000L;
    public static final long FU_PER_OLDPIX = FU_PER_INCH / 96;

    /**
     * A separate object from FU.ZERO; equals compares by FU, so the two are equal.
     */
    public static final FU ZERO = new FU(0);

    protected final long fu;

    protected UNIT(long fu) {
        this.fu = fu;
    }

    /**
     * The length in FU.
     */
    public long toFU() {
        return fu;
    }

    /**
     * The length in FU, as the list code reads it.
     */
    public long getLen() {
        return fu;
    }

    /**
     * The length in pixels at the resolution (dots per inch).
     */
    public double toPixD(int resolution) {
        // Multiplies before dividing, in double. For example, 3657600 FU at 96 dpi is 96 pixels.
        return (double) fu * resolution / FU_PER_INCH;
    }

    public float toPixF(int resolution) {
        return (float) toPixD(resolution);
    }

    /**
     * The pixels at the resolution, rounded to the nearest whole pixel.
     */
    public int toPixI(int resolution) {
        return (int) Math.round(toPixD(resolution));
    }

    /**
     * Millimetres rounded half up to two decimals, as the page setup dialogs show them.
     */
    public float toMMValue4Scale2() {
        return scale((double) fu / FU_PER_MM, 2);
    }

    /**
     * Inches rounded half up to three decimals.
     */
    public float toINCHValue4Scale3() {
        return scale((double) fu / FU_PER_INCH, 3);
    }

    /**
     * Points rounded half up to two decimals.
     */
    public float toPTValue4Scale2() {
        return scale((double) fu / FU_PER_PT, 2);
    }

    private static float scale(double value, int digits) {
        // Goes through Double.toString so 1.005 is rounded as "1.005", giving 1.01. new
        // BigDecimal(1.005) would hold 1.00499… and give 1.00.
        return new BigDecimal(Double.toString(value)).setScale(digits, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    public FU add(UNIT other) {
        // The result is always in FU; the unit the length was given in is lost.
        return FU.getInstance(fu + other.toFU());
    }

    public FU subtract(UNIT other) {
        return FU.getInstance(fu - other.toFU());
    }

    public boolean more_than_zero() {
        return fu > 0;
    }

    public boolean more_than_or_equal_zero() {
        return fu >= 0;
    }

    public boolean less_than_zero() {
        return fu < 0;
    }

    public boolean less_than_or_equal_zero() {
        return fu <= 0;
    }

    public boolean equal_zero() {
        return fu == 0;
    }

    public boolean not_equal_zero() {
        return fu != 0;
    }

    public static UNIT min(UNIT a, UNIT b) {
        // On a tie, a is returned.
        return a.toFU() <= b.toFU() ? a : b;
    }

    /**
     * Lengths are equal when their FU are, whatever unit they were given in.
     */
    public boolean equals(Object obj) {
        // So new MM(25.4f) equals new INCH(1).
        return obj instanceof UNIT && ((UNIT) obj).toFU() == fu;
    }

    public int hashCode() {
        // The same hash as Long.hashCode of the FU, so it agrees with equals.
        return (int) (fu ^ (fu >>> 32));
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * The length in the unit it was given in, with the unit's name.
     */
    public abstract String toString();

    static long round(double value) {
        // Halves round up, so -0.5 becomes 0 and 0.5 becomes 1.
        return Math.round(value);
    }
}
