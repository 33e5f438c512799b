package com.fr.base.unit;

/**
 * A length given in old pixels, 96 to the inch.
 */
public class OLDPIX extends UNIT {
    private static final long serialVersionUID = 8542810927561837001L;

    private final float value;

    public OLDPIX(float value) {
        // One old pixel is 38100 FU, so 96 of them are exactly one inch.
        super(round((double) value * FU_PER_OLDPIX));
        this.value = value;
    }

    public OLDPIX(double value) {
        this((float) value);
    }

    public String toString() {
        return value + "px";
    }
}
