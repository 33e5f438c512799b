package com.fr.report;

/**
 * Something placed on the grid of a sheet: its top left column and row and how many columns and
 * rows it spans.
 */
public interface Cell extends Cloneable {

    int getColumn();

    void setColumn(int column);

    int getRow();

    void setRow(int row);

    /**
     * Spans count covered columns and rows from the top left; a single cell spans 1.
     */
    int getColumnSpan();

    void setColumnSpan(int columnSpan);

    int getRowSpan();

    void setRowSpan(int rowSpan);
}
