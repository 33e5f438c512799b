package com.fr.base.unit;

/**
 * A length given in FU, the base unit.
 */
public class FU extends UNIT {
    private static final long serialVersionUID = -2416373728712468349L;

    public static final FU ZERO = new FU(0);

    FU(long fu) {
        super(fu);
    }

    public static FU getInstance(long fu) {
        // ZERO can still be null while the classes are being set up; then a new zero is made.
        return fu == 0 && ZERO != null ? ZERO : new FU(fu);
    }

    /**
     * The length of a number of pixels at the resolution (dots per inch).
     */
    public static FU valueOfPix(int pix, int resolution) {
        // For example, 96 pixels at 96 dpi is 3657600 FU. The resolution must not be zero.
        return getInstance(round((double) pix * FU_PER_INCH / resolution));
    }

    public String toString() {
        return fu + "FU";
    }
}
