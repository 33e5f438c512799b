package com.fr.report;

/**
 * The column, row and spans of a placed cell. A place is not changed once made: moving a cell
 * gives it a new place, so a cell and its clone never share a move.
 */
public final class CellPlace {
    /**
     * Final and package private: code in this package reads the fields directly, and a move makes
     * a new CellPlace.
     */
    final int column;
    final int row;
    final int columnSpan;
    final int rowSpan;

    public CellPlace(int column, int row, int columnSpan, int rowSpan) {
        this.column = column;
        this.row = row;
        this.columnSpan = columnSpan;
        this.rowSpan = rowSpan;
    }
}
