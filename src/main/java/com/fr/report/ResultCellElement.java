package com.fr.report;

/**
 * A cell of an executed report.
 */
public interface ResultCellElement extends CellElement {

    /**
     * A copy of this cell placed at column, row with the given spans.
     */
    Object clone(int column, int row, int columnSpan, int rowSpan) throws CloneNotSupportedException;
}
