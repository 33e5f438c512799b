package com.fr.report.core.headerfooter;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The date on which the page is made.
 */
public class DateHFElement extends TextHFElement {

    public String getDisplayText(int currentPageNumber, int totalPages) {
        // The date is taken each time the text is asked for, as four-digit year, month and day,
        // whatever the page. A new format object is made on each call, so none is shared.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }
}
