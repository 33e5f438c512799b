package com.fr.base.core;

/**
 * Turns a source it was made with into its output form.
 */
public interface Converter {

    void convert();
}
