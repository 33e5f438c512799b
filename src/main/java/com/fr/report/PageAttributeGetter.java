package com.fr.report;

/**
 * Gives the page settings (paper, margins, header and footer heights) that lay out a report.
 */
public interface PageAttributeGetter {

    /**
     * Page layout takes paper, margins and header and footer heights from these settings.
     */
    ReportSettings getReportSettings();
}
