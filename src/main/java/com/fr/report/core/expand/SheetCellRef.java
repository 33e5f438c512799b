/*
 * Pairs an index with a cell element; two references are equal only for the same index and the
 * same element instance, compared with == rather than equals.
 */
package com.fr.report.core.expand;

import com.fr.report.CellElement;

/**
 * An indexed reference to a cell element.
 *
 */
public class SheetCellRef {
    private int index;
    private CellElement element;

    public SheetCellRef(int index, CellElement element) {
        this.index = index;
        this.element = element;
    }

    public int getIndex() {
        return index;
    }

    public CellElement getElement() {
        return element;
    }

    public boolean equals(Object o) {
        return ((o instanceof SheetCellRef)
                && ((SheetCellRef) o).index == index
                && ((SheetCellRef) o).element == element);
    }
}
