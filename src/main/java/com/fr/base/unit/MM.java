/*
 * Keeps the millimetres as given, for toString, and their rounded FU for all other uses.
 */
package com.fr.base.unit;

/**
 * A length given in millimetres.
 */
public class MM extends UNIT {
    private static final long serialVersionUID = 3278466932841926514L;

    public static final MM ZERO = new MM(0);

    private final float value;

    public MM(float value) {
        // 2.5 mm gives 2.5 × 144000 = 360000 FU.
        super(round((double) value * FU_PER_MM));
        this.value = value;
    }

    public MM(double value) {
        this((float) value);
    }

    public String toString() {
        return value + "mm";
    }
}
