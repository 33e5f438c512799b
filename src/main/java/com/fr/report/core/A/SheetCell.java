package com.fr.report.core.A;

import com.fr.report.CellElement;

/**
 * A cell element together with the index of the sheet it is in.
 */
public abstract class SheetCell {

    /**
     * The index of the sheet.
     */
    public abstract int getSheetIndex();

    /**
     * The cell element.
     */
    public abstract CellElement getCellElement();
}
