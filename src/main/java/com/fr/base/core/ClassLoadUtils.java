package com.fr.base.core;

/**
 * Loads classes by name: first through the loader of the current thread (the web application's
 * loader in a servlet container), then through the loader of this class.
 */
public class ClassLoadUtils {

    private ClassLoadUtils() {
    }

    public static Class classForName(String className) throws ClassNotFoundException {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader != null) {
            try {
                return Class.forName(className, true, loader);
            } catch (ClassNotFoundException e) {
                // falls back on the loader of this class
            }
        }
        return Class.forName(className);
    }
}
