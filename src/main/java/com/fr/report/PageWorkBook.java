package com.fr.report;

/**
 * A result book executed for paged view and export.
 */
public interface PageWorkBook extends ResultWorkBook {
}
