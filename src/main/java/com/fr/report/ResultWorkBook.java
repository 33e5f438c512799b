package com.fr.report;

/**
 * The result of executing a template with its parameters.
 */
public interface ResultWorkBook {
}
