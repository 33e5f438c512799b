package com.fr.report;

import com.fr.base.unit.UNIT;

import java.util.Iterator;

/**
 * A grid of cell elements with column widths and row heights.
 */
public interface CellElementCase {

    /**
     * Positions are given column first, then row.
     */
    CellElement getCellElement(int column, int row);

    Object getCellValue(int column, int row);

    void setCellValue(int column, int row, Object value);

    CellElement removeCellElement(int column, int row);

    void removeAllCellElements();

    Iterator cellIterator();

    /**
     * The cells that overlap the rectangle with its top left at column1, row1 of the given
     * width and height in cells.
     */
    Iterator intersect(int column1, int row1, int column2, int row2);

    Iterator getColumn(int column);

    Iterator getRow(int row);

    int getColumnCount();

    int getRowCount();

    void insertRow(int row);

    void insertColumn(int column);

    void removeRow(int row);

    void removeColumn(int column);

    /**
     * Takes rows before columns, unlike the other methods here, which take the column first.
     */
    void merge(int row1, int row2, int column1, int column2);

    void setRowHeight(int row, UNIT height);

    void setColumnWidth(int column, UNIT width);

    ReportPageAttr getReportPageAttr();

    void setReportPageAttr(ReportPageAttr reportPageAttr);
}
