package com.fr.report;

import java.util.Map;

/**
 * An element case as executed from a template. The mapping arrays give, for each row and
 * column of the result, the row and column of the template it came from.
 */
public interface ResultElementCase extends ElementCase {

    /**
     * Entry i holds the template row that result row i came from.
     */
    int[] getRowMappingArray();

    int[] getColumnMappingArray();

    ResultCellElement getResultCellElement(int column, int row);

    void recalculate(Report sourceReport, Map calculateMap);
}
