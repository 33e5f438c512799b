package com.fr.report;

import com.fr.report.cellElement.CellExpandAttr;

/**
 * An element that says how it expands with its data.
 */
public interface ExpandAttrElem {

    CellExpandAttr getCellExpandAttr();

    /**
     * Setting replaces the whole expand attribute, not single parts of it.
     */
    void setCellExpandAttr(CellExpandAttr cellExpandAttr);
}
