package com.fr.report.core.headerfooter;

/**
 * The total number of pages.
 */
public class NumberOfPageHFElement extends TextHFElement {

    public String getDisplayText(int currentPageNumber, int totalPages) {
        // For example, page 3 of 12 shows "12".
        return String.valueOf(totalPages);
    }
}
