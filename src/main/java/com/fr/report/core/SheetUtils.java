package com.fr.report.core;

import com.fr.base.ColumnRow;
import com.fr.report.CellElement;
import com.fr.report.TemplateCellElement;
import com.fr.report.TemplateElementCase;
import com.fr.report.cellElement.CellExpandAttr;

import java.util.Iterator;

/**
 * Helpers working on the cells of a template sheet.
 */
public class SheetUtils {

    // expand directions of CellExpandAttr
    private static final int TOP_TO_BOTTOM = 0;
    /**
     * These are compared with CellExpandAttr.getDirection; directionOf gives -1 for a cell with no
     * direction, which matches neither.
     */
    private static final int LEFT_TO_RIGHT = 1;

    private SheetUtils() {
    }

    /**
     * Works out the default parents of the cells that keep them: the left parent is the nearest
     * cell on the cell's left, in its row, that expands from top to bottom; the up parent the
     * nearest cell above it, in its column, that expands from left to right. A cell with no such
     * cell has no default parent. Parents given by hand are kept.
     */
    public static void calculateDefaultParent(TemplateElementCase elementCase) {
        if (elementCase == null) {
            return;
        }
        Iterator it = elementCase.cellIterator();
        while (it.hasNext()) {
            Object next = it.next();
            // Only template cells carry expand attributes; any other cell is skipped.
            if (!(next instanceof TemplateCellElement)) {
                continue;
            }
            TemplateCellElement cell = (TemplateCellElement) next;
            CellExpandAttr attr = cell.getCellExpandAttr();
            boolean leftDefault = attr == null || attr.isLeftParentDefault();
            boolean upDefault = attr == null || attr.isUpParentDefault();
            // A cell whose two parents were both set by hand is not touched.
            if (!leftDefault && !upDefault) {
                continue;
            }
            ColumnRow left = leftDefault ? findLeftParent(elementCase, cell) : null;
            ColumnRow up = upDefault ? findUpParent(elementCase, cell) : null;
            // A cell without attributes gets new ones only when a parent was found, so cells with
            // no parent stay without them.
            if (attr == null) {
                if (left == null && up == null) {
                    continue;
                }
                attr = new CellExpandAttr();
                cell.setCellExpandAttr(attr);
            }
            // Only the default sides are written. A null here clears a default parent worked out
            // earlier, while a parent set by hand on the other side is kept.
            if (leftDefault) {
                attr.setLeftParentColumnRow(left);
            }
            if (upDefault) {
                attr.setUpParentColumnRow(up);
            }
        }
    }

    private static ColumnRow findLeftParent(TemplateElementCase elementCase, TemplateCellElement cell) {
        int row = cell.getRow();
        // The search walks left from the next column to column 0, and the first match wins, so the
        // nearest cell is taken. The other != cell test skips the cell itself.
        for (int column = cell.getColumn() - 1; column >= 0; column--) {
            CellElement other = elementCase.getCellElement(column, row);
            if (other != null && other != cell && directionOf(other) == TOP_TO_BOTTOM) {
                return ColumnRow.valueOf(other.getColumn(), other.getRow());
            }
        }
        return null;
    }

    private static ColumnRow findUpParent(TemplateElementCase elementCase, TemplateCellElement cell) {
        int column = cell.getColumn();
        for (int row = cell.getRow() - 1; row >= 0; row--) {
            CellElement other = elementCase.getCellElement(column, row);
            if (other != null && other != cell && directionOf(other) == LEFT_TO_RIGHT) {
                return ColumnRow.valueOf(other.getColumn(), other.getRow());
            }
        }
        return null;
    }

    // The expand direction of the cell; a cell that doesn't expand gives neither direction.
    private static int directionOf(CellElement cell) {
        if (!(cell instanceof TemplateCellElement)) {
            return -1;
        }
        CellExpandAttr attr = ((TemplateCellElement) cell).getCellExpandAttr();
        return attr == null ? -1 : attr.getDirection();
    }
}
