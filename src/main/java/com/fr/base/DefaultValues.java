package com.fr.base;

/**
 * The defaults of the current env, built anew by FRContext after the env changes.
 */
public class DefaultValues {

    public DefaultValues() {
    }
}
