package com.fr.base.core.util.A;

/**
 * Part of the licence check: whether licence bytes are a valid licence, and the features a
 * licence enables. No key is held here, so no bytes pass as a licence and no feature is enabled.
 */
public class A {
    /**
     * Each feature is its own instance; E answers false for every one of them.
     */
    public static final Feature G = new Feature();
    public static final Feature I = new Feature();
    public static final Feature N = new Feature();
    public static final Feature T = new Feature();
    public static final Feature ___2 = new Feature();
    public static final Feature a = new Feature();
    public static final Feature d = new Feature();
    public static final Feature e = new Feature();
    public static final Feature f = new Feature();

    /**
     * No instances: everything here is static.
     */
    private A() {
    }

    /**
     * Whether the bytes hold a valid licence: never, with no key to check them against.
     */
    public static boolean A(byte[] licenseBytes) {
        // False for every input, null included.
        return false;
    }

    /**
     * A licensed feature.
     */
    public static class Feature {

        /**
         * Package-private, so features are made only inside this package.
         */
        Feature() {
        }

        /**
         * Whether the licence enables the feature: no licence enables any.
         */
        public boolean E() {
            // The same answer for every feature.
            return false;
        }
    }
}
