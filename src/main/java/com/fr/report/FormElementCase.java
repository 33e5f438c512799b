package com.fr.report;

/**
 * A result element case whose cells are form cells.
 */
public interface FormElementCase extends ResultElementCase {

    void addCellElement(FormCellElement cell);

    /**
     * override decides what happens when a cell already holds that column and row.
     */
    void addCellElement(FormCellElement cell, boolean override);

    FormCellElement getFormCellElement(int column, int row);

    boolean removeCellElement(FormCellElement cell);

    FormCellElement removeFormCellElement(int column, int row);
}
