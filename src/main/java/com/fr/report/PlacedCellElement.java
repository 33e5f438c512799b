package com.fr.report;

/**
 * A result cell that keeps its column, row and spans in a CellPlace. The page, write and form
 * cells and the page export cell extend different classes; their place is kept here once.
 */
public interface PlacedCellElement extends ResultCellElement {

    CellPlace getCellPlace();

    void setCellPlace(CellPlace place);

    default int getColumn() {
        return getCellPlace().column;
    }

    default void setColumn(int column) {
        // Every setter builds a new CellPlace instead of changing the current one. A place object
        // shared between cells is never changed through one of them.
        setCellPlace(new CellPlace(column, getRow(), getColumnSpan(), getRowSpan()));
    }

    default int getRow() {
        return getCellPlace().row;
    }

    default void setRow(int row) {
        setCellPlace(new CellPlace(getColumn(), row, getColumnSpan(), getRowSpan()));
    }

    default int getColumnSpan() {
        return getCellPlace().columnSpan;
    }

    default void setColumnSpan(int columnSpan) {
        setCellPlace(new CellPlace(getColumn(), getRow(), columnSpan, getRowSpan()));
    }

    default int getRowSpan() {
        return getCellPlace().rowSpan;
    }

    default void setRowSpan(int rowSpan) {
        setCellPlace(new CellPlace(getColumn(), getRow(), getColumnSpan(), rowSpan));
    }

    default Object clone(int column, int row, int columnSpan, int rowSpan) throws CloneNotSupportedException {
        // The copy gets a fresh CellPlace, so it and the original never share one, even when clone
        // is shallow.
        PlacedCellElement cloned = (PlacedCellElement) clone();
        cloned.setCellPlace(new CellPlace(column, row, columnSpan, rowSpan));
        return cloned;
    }
}
