package com.fr.report;

/**
 * A result book executed for the analysis view (and editing there).
 */
public interface AnalyWorkBook extends ResultWorkBook {

    /**
     * The report at the index as an analysis report.
     */
    AnalyReport getAnalyReport(int index);
}
