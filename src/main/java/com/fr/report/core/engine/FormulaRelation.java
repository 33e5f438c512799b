package com.fr.report.core.engine;

import com.fr.report.CellElement;

import java.util.ArrayList;
import java.util.List;

/**
 * The formula relations of one result cell: the cells its formula refers to (precedents) and the
 * cells whose formulas refer to it (dependents). Both lists stay null until their first entry.
 */
public class FormulaRelation {

    private List precedents = null;
    private List dependents = null;

    public FormulaRelation() {
    }

    /**
     * Records a cell the formula of this cell refers to. A cell already recorded is not added again.
     */
    public void addPrecedent(CellElement ce, int sheetIndex) {
        addPrecedent(new SheetCellRef(sheetIndex, ce));
    }

    public void addPrecedent(SheetCellRef ref) {
        // A reference without a cell element is dropped and never recorded.
        if (ref == null || ref.getCellElement() == null) {
            return;
        }
        if (precedents == null) {
            precedents = new ArrayList(4);
        }
        // contains goes by SheetCellRef.equals: the same sheet index and the same cell instance.
        if (!precedents.contains(ref)) {
            precedents.add(ref);
        }
    }

    /**
     * Records a cell whose formula refers to this cell. A cell already recorded is not added again.
     */
    public void addDependent(CellElement ce, int sheetIndex) {
        addDependent(new SheetCellRef(sheetIndex, ce));
    }

    public void addDependent(SheetCellRef ref) {
        if (ref == null || ref.getCellElement() == null) {
            return;
        }
        if (dependents == null) {
            dependents = new ArrayList(4);
        }
        if (!dependents.contains(ref)) {
            dependents.add(ref);
        }
    }

    public void removeDependent(SheetCellRef ref) {
        if (dependents != null) {
            dependents.remove(ref);
        }
    }

    /**
     * Null, not an empty list, until the first entry and after clearPrecedents; it returns the
     * live list itself.
     */
    public List getPrecedents() {
        return precedents;
    }

    public List getDependents() {
        return dependents;
    }

    /**
     * Goes back to null rather than an empty list, the same state as before the first entry.
     */
    public void clearPrecedents() {
        precedents = null;
    }

    public void clearDependents() {
        dependents = null;
    }
}
