package com.fr.report.highlight;

import com.fr.base.XMLable;
import com.fr.report.CellElement;
import com.fr.report.script.Calculator;

/**
 * A conditional change of a cell's look or value, applied while the report is executed.
 */
public interface Highlight extends XMLable {
    /**
     * The tag under which each highlight is written inside a HighlightGroup's list element.
     */
    public static final String XML_TAG = "Highlight";

    /**
     * May be null, in which case AbstractHighlight writes no name attribute.
     */
    String getName();

    void setName(String name);

    /**
     * Applies the highlight to the cell when its condition holds.
     */
    void execute(CellElement cellElement, Calculator calculator);
}
