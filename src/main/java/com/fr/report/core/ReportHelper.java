package com.fr.report.core;

import com.fr.base.Constants;
import com.fr.base.Formula;
import com.fr.base.unit.FU;
import com.fr.base.unit.UNIT;
import com.fr.report.AbstractElementCase;
import com.fr.report.CellElement;
import com.fr.report.ElementGetter;
import com.fr.report.FloatElement;
import com.fr.report.script.Primitive;

import java.awt.Point;
import java.util.Iterator;

/**
 * Sizes of element cases: the column widths and row heights as lists, their totals, and the
 * last column and row a float element reaches.
 */
public class ReportHelper {

    private ReportHelper() {
    }

    /**
     * The column widths of the case. An element case hands out its own list (changes to it
     * change the case); any other getter gets a list made from its widths.
     */
    public static DynamicUnitList getColumnWidthList(ElementGetter ec) {
        if (ec instanceof AbstractElementCase) {
            // This is the case's own list, not a copy, so changes made by the caller change the
            // case.
            return ((AbstractElementCase) ec).columnWidthList_DEC;
        }
        return createColumnWidthList(ec);
    }

    /**
     * The row heights of the case, as getColumnWidthList gives the widths.
     */
    public static DynamicUnitList getRowHeightList(ElementGetter ec) {
        if (ec instanceof AbstractElementCase) {
            return ((AbstractElementCase) ec).rowHeightList_DEC;
        }
        return createRowHeightList(ec);
    }

    /**
     * A new list with the width of each column of the case.
     */
    public static DynamicUnitList createColumnWidthList(ElementGetter ec) {
        int count = ec.getColumnCount();
        // The list is sized at least 1, so a case with no columns still builds one.
        DynamicUnitList list = new DynamicUnitList(Constants.DEFAULT_COL_WIDTH, Math.max(count, 1));
        for (int i = 0; i < count; i++) {
            list.set(i, ec.getColumnWidth(i));
        }
        return list;
    }

    /**
     * A new list with the height of each row of the case.
     */
    public static DynamicUnitList createRowHeightList(ElementGetter ec) {
        int count = ec.getRowCount();
        DynamicUnitList list = new DynamicUnitList(Constants.DEFAULT_ROW_HEIGHT, Math.max(count, 1));
        for (int i = 0; i < count; i++) {
            list.set(i, ec.getRowHeight(i));
        }
        return list;
    }

    /**
     * The width of all columns of the case.
     */
    public static FU getTotalColumnWidth(ElementGetter ec) {
        return getColumnWidthList(ec).getRangeValueFromZero(ec.getColumnCount());
    }

    /**
     * The height of all rows of the case.
     */
    public static FU getTotalRowHeight(ElementGetter ec) {
        return getRowHeightList(ec).getRangeValueFromZero(ec.getRowCount());
    }

    /**
     * Where a float element ends: [0] the Point (column, row) of the cell its bottom right
     * corner falls in, [1] the UNIT from that column's left edge to the corner, [2] the UNIT from
     * that row's top edge to the corner.
     */
    public static Object[] calculateLastColumnAndRowOfFloatElement(ElementGetter ec, FloatElement fe) {
        DynamicUnitList columns = getColumnWidthList(ec);
        DynamicUnitList rows = getRowHeightList(ec);

        // The right edge is the width of the columns before the element's column, plus its left
        // distance, plus its width. With columns of 50, an element in column 2 with left distance
        // 10 and width 30 ends at 130.
        long right = columns.getRangeValueFromZero(fe.getColumn()).toFU()
                + fe.getLeftDistance().toFU() + fe.getWidth().toFU();
        long bottom = rows.getRangeValueFromZero(fe.getRow()).toFU()
                + fe.getTopDistance().toFU() + fe.getHeight().toFU();

        // With widths 50, 50, 50, position 130 gives column 2 and distance 30. Position 100 gives
        // column 1 and distance 50, because a border belongs to the earlier column.
        long[] column = lastIndex(columns, right);
        long[] row = lastIndex(rows, bottom);
        // The indices fit in int because lastIndex counts them with an int.
        return new Object[]{new Point((int) column[0], (int) row[0]),
                FU.getInstance(column[1]), FU.getInstance(row[1])};
    }

    /**
     * The index whose span holds the position and the distance from that index's start; a
     * position on a border belongs to the index before it.
     */
    private static long[] lastIndex(DynamicUnitList list, long position) {
        int i = 0;
        long start = 0;
        // A position at or before 0 gives index 0 and distance 0.
        if (position <= 0) {
            return new long[]{0, 0};
        }
        while (true) {
            long size = list.get(i).toFU();
            // The size > 0 test makes zero-sized entries never hold the position.
            if (start + size >= position && size > 0) {
                return new long[]{i, position - start};
            }
            // zero sized entries (hidden rows or columns) are passed over
            if (size <= 0 && list.getDefaultUnit().toFU() <= 0 && i >= list.size()) {
                return new long[]{i, position - start};
            }
            start += size;
            i++;
        }
    }

    /**
     * Clears the results of the formulas in the cells of the case, so they are worked out again.
     */
    public static void clearFormulaResult(ElementGetter ec) {
        for (Iterator it = ec.cellIterator(); it.hasNext();) {
            Object value = ((CellElement) it.next()).getValue();
            // Only Formula values are cleared; every other value is left as it is.
            if (value instanceof Formula) {
                ((Formula) value).setResult(null);
            }
        }
    }

    /**
     * Whether a formula result counts as no value: null or the script's null.
     */
    public static boolean isNull(Object value) {
        return value == null || value == Primitive.NULL;
    }
}
