package com.fr.base.core;

/**
 * Part of the licence check: the licence bytes of this server, and the loading of classes named
 * in settings and templates. No licence is shipped, so there are no licence bytes.
 */
public class A {

    private A() {
    }

    /**
     * The licence bytes; empty, since this server holds no licence.
     */
    public static byte[] B() {
        return new byte[0];
    }

    /**
     * Decodes the licence bytes into out; with no key nothing decodes, so this always fails.
     */
    public static void A(byte[] bytes, java.io.OutputStream out) throws Exception {
        LicenseCodec.decode(bytes, out);
    }

    /**
     * Loads a class by name, through the thread's class loader first.
     */
    public static Class B(String className) throws ClassNotFoundException {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader != null) {
            try {
                return Class.forName(className, true, loader);
            } catch (ClassNotFoundException e) {
                // fall back to this class's loader
            }
        }
        return Class.forName(className);
    }
}
