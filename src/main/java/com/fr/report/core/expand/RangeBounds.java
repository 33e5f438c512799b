package com.fr.report.core.expand;

import com.fr.base.ColumnRow;
import com.fr.report.script.core.parser.ColumnRowRange;

/**
 * The rectangle a cell reference covers, as {column, row, column span, row span}; the first entry
 * is Integer.MAX_VALUE when the reference covers a whole row, a whole column or nothing.
 */
public class RangeBounds {

    private RangeBounds() {
    }

    public static int[] toBounds(ColumnRowRange range) {
        return com.fr.report.core.engine.RangeBounds.getBounds(range);
    }

    /**
     * The bounds of a reference written as text: A1 or A1:C3.
     */
    public static int[] toBounds(String name) {
        // Null gives the bounds of no reference.
        if (name == null) {
            return com.fr.report.core.engine.RangeBounds.getBounds(null, null);
        }
        // The text before the colon is the first corner and the text after it the second. Without
        // a colon both corners are the same cell, so "B2" is read as B2:B2.
        int colon = name.indexOf(':');
        ColumnRow from = ColumnRow.valueOf(colon < 0 ? name.trim() : name.substring(0, colon).trim());
        ColumnRow to = colon < 0 ? from : ColumnRow.valueOf(name.substring(colon + 1).trim());
        return com.fr.report.core.engine.RangeBounds.getBounds(from, to);
    }
}
