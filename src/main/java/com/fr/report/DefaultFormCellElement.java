package com.fr.report;

import com.fr.base.ColumnRow;

/**
 * A cell of a form result that keeps its own position and spans.
 */
public class DefaultFormCellElement extends AbstractFormCellElement {
    protected int column = 0;
    protected int row = 0;
    protected int columnSpan = 1;
    protected int rowSpan = 1;

    public DefaultFormCellElement() {
        this(0, 0);
    }

    public DefaultFormCellElement(int column, int row) {
        this(column, row, null);
    }

    public DefaultFormCellElement(int column, int row, Object value) {
        this(column, row, 1, 1, value);
    }

    public DefaultFormCellElement(int column, int row, int columnSpan, int rowSpan, Object value) {
        this.column = column;
        this.row = row;
        this.columnSpan = columnSpan;
        this.rowSpan = rowSpan;
        this.setValue(value);
    }

    public int getColumn() {
        return column;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public int getColumnSpan() {
        return columnSpan;
    }

    public void setColumnSpan(int columnSpan) {
        this.columnSpan = columnSpan;
    }

    public int getRowSpan() {
        return rowSpan;
    }

    public void setRowSpan(int rowSpan) {
        this.rowSpan = rowSpan;
    }

    public Object clone(int column, int row, int columnSpan, int rowSpan) throws CloneNotSupportedException {
        DefaultFormCellElement cloned = (DefaultFormCellElement) clone();
        cloned.column = column;
        cloned.row = row;
        cloned.columnSpan = columnSpan;
        cloned.rowSpan = rowSpan;
        return cloned;
    }

    public String toString() {
        return ColumnRow.valueOf(column, row).toString();
    }
}
