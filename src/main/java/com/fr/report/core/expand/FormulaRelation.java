/*
 * Collects indexed references to cell elements and to float elements in two lists, each created
 * with room for four entries on the first add. Until then, and for cell elements after
 * clearElements, the getters return null rather than an empty list.
 */
package com.fr.report.core.expand;

import com.fr.report.CellElement;

import java.util.ArrayList;
import java.util.List;

public class FormulaRelation {
    private List elements = null;
    private List floatElements = null;

    public FormulaRelation() {
    }

    public void addElement(CellElement element, int index) {
        if (element == null) {
            return;
        }
        if (elements == null) {
            elements = new ArrayList(4);
        }
        elements.add(new SheetCellRef(index, element));
    }

    /**
     * Null entries of curElements are skipped; every added reference gets the same index.
     */
    public void addElements(List curElements, int index) {
        if (curElements == null) {
            return;
        }
        if (elements == null) {
            elements = new ArrayList(4);
        }
        int size = curElements.size();
        for (int i = 0; i < size; i++) {
            CellElement element = (CellElement) curElements.get(i);
            if (element != null) {
                elements.add(new SheetCellRef(index, element));
            }
        }
    }

    public void clearElements() {
        elements = null;
    }

    public void addFloatElement(CellElement element, int index) {
        if (element == null) {
            return;
        }
        if (floatElements == null) {
            floatElements = new ArrayList(4);
        }
        floatElements.add(new SheetCellRef(index, element));
    }

    /**
     * Removes the first reference equal to cr, which by SheetCellRef.equals means the same index
     * and the same element instance.
     */
    public void removeFloatElement(SheetCellRef cr) {
        if (floatElements != null) {
            floatElements.remove(cr);
        }
    }

    public List getElements() {
        return elements;
    }

    public List getFloatElements() {
        return floatElements;
    }
}
