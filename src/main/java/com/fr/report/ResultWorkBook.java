package com.fr.report;

import com.fr.report.parameter.ReportParameterAttr;

import java.util.List;

/**
 * The result of executing a template with its parameters: result reports, laid out in pages.
 */
public interface ResultWorkBook extends FineBook {

    /**
     * The result report at the given index among the reports of this book.
     */
    ResultReport getResultReport(int index);

    /**
     * Copies the reports and attributes of this book into the other book.
     */
    void copyResultBookAttr(ResultWorkBook other);

    /**
     * The pages of the reports, each on the paper setting at its index in the list.
     */
    PageSetChain generateReportPageSet(List paperSettingList);

    /**
     * The parameter settings that go with this result book.
     */
    ReportParameterAttr getReportParameterAttr();
}
