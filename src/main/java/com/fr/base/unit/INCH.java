/*
 * Keeps the inches as given, for toString, and their rounded FU for all other uses.
 */
package com.fr.base.unit;

/**
 * A length given in inches.
 */
public class INCH extends UNIT {
    private static final long serialVersionUID = -7624815378284735104L;

    private final float value;

    public INCH(float value) {
        // 1.5 inches gives 1.5 × 3657600 = 5486400 FU.
        super(round((double) value * FU_PER_INCH));
        this.value = value;
    }

    public INCH(double value) {
        this((float) value);
    }

    public String toString() {
        return value + "in";
    }
}
