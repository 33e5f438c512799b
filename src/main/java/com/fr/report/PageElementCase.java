package com.fr.report;

/**
 * A result element case laid out for paged output.
 */
public interface PageElementCase extends ResultElementCase {

    void addCellElement(ResultCellElement cell);

    void addCellElement(ResultCellElement cell, boolean override);

    boolean removeCellElement(ResultCellElement cell);

    /**
     * Unlike removeCellElement, this returns the cell taken from the position.
     */
    ResultCellElement removeResultCellElement(int column, int row);
}
