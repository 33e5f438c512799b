package com.fr.report.core.engine;

import com.fr.base.ColumnRow;
import com.fr.report.script.core.parser.ColumnRowLiteral;
import com.fr.report.script.core.parser.ColumnRowRange;

/**
 * The rectangle a cell reference covers, as {column, row, column span, row span}. A reference
 * that names a whole row or a whole column (or nothing) has no such rectangle: its first entry is
 * then Integer.MAX_VALUE.
 */
public class RangeBounds {

    private RangeBounds() {
    }

    /**
     * The bounds of the range: A1 gives {0, 0, 1, 1}, B2:A4 gives {0, 1, 2, 3}.
     */
    public static int[] getBounds(ColumnRowRange range) {
        if (range == null || range.getFrom() == null) {
            return noBounds();
        }
        ColumnRow from = range.getFrom().getTargetColumnRow();
        ColumnRowLiteral toLiteral = range.getTo();
        // A range with no second part is a single cell: A1 gives the same bounds as A1:A1.
        ColumnRow to = toLiteral == null ? from : toLiteral.getTargetColumnRow();
        return getBounds(from, to);
    }

    /**
     * The bounds of the rectangle between two cells, in any order.
     */
    public static int[] getBounds(ColumnRow from, ColumnRow to) {
        // A negative column or row stands for a whole row, a whole column or nothing, and gets no
        // bounds.
        if (!isCell(from) || !isCell(to)) {
            return noBounds();
        }
        int left = Math.min(from.column, to.column);
        int top = Math.min(from.row, to.row);
        int right = Math.max(from.column, to.column);
        int bottom = Math.max(from.row, to.row);
        // Spans count both ends: columns 2 to 5 give a span of 4.
        return new int[]{left, top, right - left + 1, bottom - top + 1};
    }

    private static boolean isCell(ColumnRow cr) {
        return cr != null && cr.column >= 0 && cr.row >= 0;
    }

    private static int[] noBounds() {
        // The start is Integer.MAX_VALUE and both spans are 0, so the rectangle holds no real
        // cell.
        return new int[]{Integer.MAX_VALUE, Integer.MAX_VALUE, 0, 0};
    }
}
