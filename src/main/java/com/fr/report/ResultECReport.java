package com.fr.report;

/**
 * An executed report that is one element case.
 */
public interface ResultECReport extends ResultReport, ECReport, ResultElementCase {

    /**
     * Copies this report's result attributes (sizes, settings, cells) into the other sheet.
     */
    void copyResultReportAttr(AbstractResECWorkSheet resultReport);
}
