/*
 * Gives a fill-in cell its own grid position and spans by holding a CellPlace, while the value
 * handling comes from the abstract write cell base. The constructors pass down to the longest one,
 * which fills in column 0, row 0, a null value and a 1 by 1 span.
 */
package com.fr.report;

import com.fr.base.ColumnRow;

/**
 * A cell of a fill-in (write) result. It keeps its own position and spans.
 */
public class DefaultWriteCellElement extends AbstractWriteCellElement implements PlacedCellElement {
    /**
     * Replaced as a whole by setCellPlace; getCellPlace hands out this same object.
     */
    private CellPlace place;

    public DefaultWriteCellElement() {
        this(0, 0);
    }

    public DefaultWriteCellElement(int column, int row) {
        this(column, row, null);
    }

    public DefaultWriteCellElement(int column, int row, Object value) {
        this(column, row, 1, 1, value);
    }

    public DefaultWriteCellElement(int column, int row, int columnSpan, int rowSpan, Object value) {
        this.place = new CellPlace(column, row, columnSpan, rowSpan);
        this.setValue(value);
    }

    public CellPlace getCellPlace() {
        return place;
    }

    public void setCellPlace(CellPlace place) {
        this.place = place;
    }

    public String toString() {
        // Shows only the column and row as ColumnRow formats them, so the spans do not appear in
        // the text.
        return ColumnRow.valueOf(getColumn(), getRow()).toString();
    }
}
