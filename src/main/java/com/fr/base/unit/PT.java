package com.fr.base.unit;

/**
 * A length given in points (1/72 inch).
 */
public class PT extends UNIT {
    private static final long serialVersionUID = -1874452710993286120L;

    private final float value;

    public PT(float value) {
        super(round((double) value * FU_PER_PT));
        this.value = value;
    }

    public PT(double value) {
        this((float) value);
    }

    /**
     * The pixels at the resolution that a number of points covers.
     */
    public static double pt2pix(double pt, int resolution) {
        // For example, 12 points at 96 dpi is 16 pixels.
        return pt * resolution / 72.0;
    }

    /**
     * The points of a length in FU.
     */
    public static PT valueOfFU(long fu) {
        // 50800 FU gives 1pt. The float kept by the constructor may round a long length.
        return new PT((double) fu / FU_PER_PT);
    }

    public String toString() {
        return value + "pt";
    }
}
