package com.fr.report;

/**
 * A result book executed for paged view and export.
 */
public interface PageWorkBook extends ResultWorkBook {

    /**
     * Adds a result report under the name.
     */
    void addReport(String name, ResultReport report);
}
