package com.fr.report;

/**
 * Reads and places a cell along one axis of a sheet, so a pager can work the same way on rows
 * and on columns. The index and span are along the axis; the opposite ones across it.
 * ROW_LEAD_Helper works along the rows (the index is the row), COL_LEAD_HELPER along the columns.
 */
public abstract class CellHelper {

    /**
     * Along the rows: the index is the cell's row, the opposite index its column.
     */
    public static final CellHelper ROW_LEAD_Helper = new CellHelper() {
        public int getIndex(Cell cell) {
            return cell.getRow();
        }

        public int getOppositeIndex(Cell cell) {
            return cell.getColumn();
        }

        public int getSpan(Cell cell) {
            return cell.getRowSpan();
        }

        public int getOppositeSpan(Cell cell) {
            return cell.getColumnSpan();
        }

        // Along the rows the opposite index is the column, so the arguments already are in the
        // column, row order that place takes.
        public Object derive(CellElement cell, int oppositeIndex, int index, int oppositeSpan, int span) {
            return place(cell, oppositeIndex, index, oppositeSpan, span);
        }
    };

    /**
     * Along the columns: the index is the cell's column, the opposite index its row.
     */
    public static final CellHelper COL_LEAD_HELPER = new CellHelper() {
        public int getIndex(Cell cell) {
            return cell.getColumn();
        }

        public int getOppositeIndex(Cell cell) {
            return cell.getRow();
        }

        public int getSpan(Cell cell) {
            return cell.getColumnSpan();
        }

        public int getOppositeSpan(Cell cell) {
            return cell.getRowSpan();
        }

        public Object derive(CellElement cell, int oppositeIndex, int index, int oppositeSpan, int span) {
            // Along the columns the index is the column, so index and opposite index swap places.
            // Example: derive(cell, 2, 5) puts the copy at column 5, row 2.
            return place(cell, index, oppositeIndex, span, oppositeSpan);
        }
    };

    public abstract int getIndex(Cell cell);

    public abstract int getOppositeIndex(Cell cell);

    public abstract int getSpan(Cell cell);

    public abstract int getOppositeSpan(Cell cell);

    /**
     * A copy of the cell placed at the opposite index and the index, with the given spans.
     */
    public abstract Object derive(CellElement cell, int oppositeIndex, int index, int oppositeSpan, int span);

    /**
     * A copy of the cell placed at the opposite index and the index, keeping its spans.
     */
    public Object derive(CellElement cell, int oppositeIndex, int index) {
        // The spans are read through the same helper, so each one stays on its own axis.
        return derive(cell, oppositeIndex, index, getOppositeSpan(cell), getSpan(cell));
    }

    // A result cell copies itself at the place; any other cell is cloned and moved.
    private static Object place(CellElement cell, int column, int row, int columnSpan, int rowSpan) {
        try {
            if (cell instanceof ResultCellElement) {
                // A result cell makes its own placed copy instead of being cloned and then moved
                // with the setters.
                return ((ResultCellElement) cell).clone(column, row, columnSpan, rowSpan);
            }
            CellElement copy = (CellElement) cell.clone();
            copy.setColumn(column);
            copy.setRow(row);
            copy.setColumnSpan(columnSpan);
            copy.setRowSpan(rowSpan);
            return copy;
        } catch (CloneNotSupportedException e) {
            // A failed clone is turned unchecked so that derive need not declare it.
            throw new RuntimeException(e);
        }
    }
}
