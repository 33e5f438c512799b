package com.fr.report;

import com.fr.report.core.DynamicUnitList;
import com.fr.report.core.ReportHelper;

/**
 * Reads the size of an element case along one axis, as CellHelper reads a cell: ROW_LEAD_HELPER
 * along the rows, COL_LEAD_HELPER along the columns. The size list is the one across the axis,
 * the list a pager repeats for each segment it lays side by side.
 */
public abstract class CellElementCaseHelper {

    /**
     * Along the rows: the units are rows, the opposite units columns.
     */
    public static final CellElementCaseHelper ROW_LEAD_HELPER = new CellElementCaseHelper() {
        public int getUnitSize(ElementCase elementCase) {
            return elementCase.getRowCount();
        }

        public int getOppoUnitSize(ElementCase elementCase) {
            return elementCase.getColumnCount();
        }

        // Example: a case of 10 rows and 4 columns gives unit size 10, opposite size 4 and the
        // list of its 4 column widths.
        public DynamicUnitList getSizeList(ElementCase elementCase) {
            return ReportHelper.getColumnWidthList(elementCase);
        }
    };

    /**
     * Along the columns: the units are columns, the opposite units rows.
     */
    public static final CellElementCaseHelper COL_LEAD_HELPER = new CellElementCaseHelper() {
        public int getUnitSize(ElementCase elementCase) {
            return elementCase.getColumnCount();
        }

        public int getOppoUnitSize(ElementCase elementCase) {
            return elementCase.getRowCount();
        }

        // Example: a case of 10 rows and 4 columns gives unit size 4, opposite size 10 and the
        // list of its 10 row heights.
        public DynamicUnitList getSizeList(ElementCase elementCase) {
            return ReportHelper.getRowHeightList(elementCase);
        }
    };

    /**
     * The number of units along the axis.
     */
    public abstract int getUnitSize(ElementCase elementCase);

    /**
     * The number of units across the axis.
     */
    public abstract int getOppoUnitSize(ElementCase elementCase);

    /**
     * The sizes of the units across the axis, the case's own list.
     */
    public abstract DynamicUnitList getSizeList(ElementCase elementCase);
}
