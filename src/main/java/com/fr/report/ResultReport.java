package com.fr.report;

import java.util.Map;

/**
 * A report as executed from its template: it belongs to a result workbook, can be worked out
 * again with changed values, and is laid out in pages.
 */
public interface ResultReport extends Report {

    ResultWorkBook getResultWorkBook();

    /**
     * getResultWorkBook returns whatever workbook was last set here.
     */
    void setResultWorkBook(ResultWorkBook resultWorkBook);

    /**
     * Works out the formulas of the report again, with the values in calculateMap.
     */
    void recalculate(Report sourceReport, Map calculateMap);

    /**
     * The pages of the report on paper of the given setting (the report's own when null).
     */
    PageSet generateReportPageSet(PaperSetting paperSetting);
}
