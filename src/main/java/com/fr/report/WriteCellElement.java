package com.fr.report;

import com.fr.report.cellElement.CellInsertPolicyAttr;

/**
 * A cell of a fill-in result. It keeps the value it was given (the original value) beside the
 * value filled in, and whether it was deleted or newly inserted.
 */
public interface WriteCellElement extends ResultCellElement, WidgetAttrElem, DynamicAttrElem, PresentValueElem {

    /**
     * The value the cell had before anything was filled in.
     */
    Object getOriValue();

    void setOriValue(Object oriValue);

    /**
     * Forgets the original value, so the current value counts as unchanged.
     */
    void resetOriValue();

    /**
     * Whether the cell is still there (it was not deleted).
     */
    boolean isExist();

    /**
     * The value to show: the present value when there is one, else the value.
     */
    Object getShowValue();

    boolean isDel();

    void setDel(boolean del);

    /**
     * Marks a cell that was added by inserting a row during filling in.
     */
    boolean isNewInsert();

    void setNewInsert(boolean newInsert);

    /**
     * Decides how this cell behaves when a row is inserted.
     */
    CellInsertPolicyAttr getCellInsertPolicyAttr();

    void setCellInsertPolicyAttr(CellInsertPolicyAttr cellInsertPolicyAttr);
}
