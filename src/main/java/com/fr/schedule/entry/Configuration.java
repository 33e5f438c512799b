/*
 * Loads key/value settings from a classpath properties resource and serves them by name.
 * getProperty returns nothing useful until configure has run. Each further configure call loads
 * into the same Properties, and a repeated key takes the later value.
 */
package com.fr.schedule.entry;

import com.fr.base.FRContext;

import java.io.InputStream;

/**
 * The Configuration is a class introducing the configuration from the database.
 */
public class Configuration {

    private java.util.Properties properties = null;

    public Configuration() {
        properties = new java.util.Properties();
    }

    public Configuration configure() {
        configure("/com/fr/schedule/entry/jdbc.properties");
        return this;
    }

    /**
     * The resource is resolved through the lazily cached Configuration Class object, so a leading
     * "/" means the classpath root. An IOException during load is logged, and the instance is
     * returned with whatever was already loaded.
     */
    public Configuration configure(String resource) {

        InputStream configStream = (configurationClass == null ? (configurationClass = classForName("com.fr.schedule.entry.Configuration"))
                                    : configurationClass).getResourceAsStream(resource);
        if (properties == null) {
            properties = new java.util.Properties();
        }
        try {
            properties.load(configStream);
        } catch (java.io.IOException e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }
        return this;
    }
    public String getProperty(String name) {
        return properties.getProperty(name);
    }
    /**
     * Converts ClassNotFoundException into NoClassDefFoundError, so the lazy class lookups need no
     * checked-exception handling.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }
    static Class configurationClass;

    }
