package com.fr.report.core.headerfooter;

/**
 * The number of the current page.
 */
public class PageNumberHFElement extends TextHFElement {

    public String getDisplayText(int currentPageNumber, int totalPages) {
        // For example, page 3 of 12 shows "3".
        return String.valueOf(currentPageNumber);
    }
}
