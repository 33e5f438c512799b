package com.fr.report;

import com.fr.base.unit.FU;

import java.util.Iterator;

/**
 * Read access to the grid of a sheet: its cells, sizes, floating elements and page attributes.
 */
public interface ElementGetter {

    /**
     * All cell elements, row by row.
     */
    Iterator cellIterator();

    /**
     * The cell elements of a row, column by column.
     */
    Iterator getRow(int row);

    int getColumnCount();

    int getRowCount();

    /**
     * Widths and heights come in FU, the unit Margin also stores.
     */
    FU getColumnWidth(int column);

    FU getRowHeight(int row);

    /**
     * Floating elements sit outside the cell grid.
     */
    Iterator floatIterator();

    ReportPageAttr getReportPageAttr();
}
