package com.fr.report.core.headerfooter;

/**
 * Starts a new line in the header or footer.
 */
public class NewLineHFElement extends TextHFElement {

    public String getDisplayText(int currentPageNumber, int totalPages) {
        // A line break, whatever the page.
        return "\n";
    }
}
