package com.fr.base.core;

/**
 * Helpers of the core: class loading and the key of the licence.
 */
public class CoreUtils {

    private CoreUtils() {
    }

    /**
     * Loads a class by name through the web application's loader.
     */
    public static Class loadClass(String className) throws ClassNotFoundException {
        return ClassLoadUtils.classForName(className);
    }

    /**
     * The bytes of the licence key. No licence key is present in this build, so there are none:
     * the answer is an empty array, which the licence checks read as "no licence".
     */
    public static byte[] getKeyBytes() {
        // A new empty array on every call, never null, so a caller may test its length without a
        // null check and can't alter a shared copy.
        return new byte[0];
    }
}
