package com.fr.report;

import com.fr.report.cellElement.CellInsertPolicyAttr;

/**
 * A cell of a template: besides value and style it carries its widget, highlights, present,
 * expand attributes and what happens to it when a row is inserted in a fill-in report.
 */
public interface TemplateCellElement extends CellElement, WidgetAttrElem, DynamicAttrElem, ExpandAttrElem {

    /**
     * The policy that decides how this cell behaves when a fill-in row is inserted.
     */
    CellInsertPolicyAttr getCellInsertPolicyAttr();

    void setCellInsertPolicyAttr(CellInsertPolicyAttr cellInsertPolicyAttr);
}
