package com.fr.report.cellElement;

import com.fr.base.ColumnRow;
import com.fr.base.XMLable;
import com.fr.report.script.Calculator;

/**
 * Turns the value of a cell into what the cell shows (a formula of the value, a bar code, a
 * currency line, ...).
 */
public interface Present extends XMLable {
    /**
     * The tag under which presents are written, shared by every kind of present.
     */
    public static final String XML_TAG = "Present";

    /**
     * The value to show for o.
     */
    Object present(Object o, Calculator calculator);

    /**
     * The value to show for o in the cell at columnRow.
     */
    Object present(Object o, Calculator calculator, ColumnRow columnRow);

    /**
     * Names of the cells (as column-row text) the present depends on.
     */
    String[] dependence();

    /**
     * Forgets what an earlier present worked out.
     */
    void reset();
}
