package com.fr.report.core.headerfooter;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The time at which the page is made.
 */
public class TimeHFElement extends TextHFElement {

    /**
     * Every call returns the current time at the JVM's default time zone, whatever the page
     * numbers.
     */
    public String getDisplayText(int currentPageNumber, int totalPages) {
        // Both page numbers are ignored. A new formatter per call keeps SimpleDateFormat instances
        // out of shared use.
        return new SimpleDateFormat("HH:mm:ss").format(new Date());
    }
}
