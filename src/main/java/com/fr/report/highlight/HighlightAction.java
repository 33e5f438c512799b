package com.fr.report.highlight;

import com.fr.base.XMLable;
import com.fr.report.CellElement;
import com.fr.report.script.Calculator;

/**
 * What a highlight does to a cell whose condition holds.
 */
public interface HighlightAction extends XMLable {
    /**
     * The tag under which each action is written inside a DefaultHighlight.
     */
    public static final String XML_TAG = "HighlightAction";

    /**
     * The action works on the cell only.
     */
    public static final int SCOPE_CELL = 0;
    /**
     * The action works on every cell of the cell's row.
     */
    public static final int SCOPE_ROW = 1;
    /**
     * The action works on every cell of the cell's column.
     */
    public static final int SCOPE_COLUMN = 2;

    /**
     * Acts on the cell and, depending on scope, on the other cells of its row or column.
     */
    void action(CellElement cellElement, Calculator calculator);
}
