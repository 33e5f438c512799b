package com.fr.report.core.engine;

import com.fr.report.CellElement;
import com.fr.report.core.A.SheetCell;

/**
 * A result cell element together with the index of the sheet it is in, as the formula relations
 * of a fill-in result record it.
 */
public class SheetCellRef extends SheetCell {

    private int sheetIndex;
    private CellElement cellElement;

    public SheetCellRef(int sheetIndex, CellElement cellElement) {
        this.sheetIndex = sheetIndex;
        this.cellElement = cellElement;
    }

    public int getSheetIndex() {
        return sheetIndex;
    }

    public CellElement getCellElement() {
        return cellElement;
    }

    /**
     * Equal for the same sheet index and the same cell element instance.
     */
    public boolean equals(Object o) {
        // The cell element is compared by identity, so two cells with equal contents stay separate
        // entries in FormulaRelation lists.
        return o instanceof SheetCellRef
                && ((SheetCellRef) o).sheetIndex == sheetIndex
                && ((SheetCellRef) o).cellElement == cellElement;
    }

    public int hashCode() {
        // Consistent with equals: built from the sheet index and the identity hash of the cell.
        return sheetIndex * 31 + System.identityHashCode(cellElement);
    }

    public String toString() {
        return sheetIndex + ":" + cellElement;
    }
}
