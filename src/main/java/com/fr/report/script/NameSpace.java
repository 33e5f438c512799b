package com.fr.report.script;

import com.fr.base.ColumnRow;

/**
 * A source of names for the Calculator: variables (parameter names, cell references and other
 * atoms of a formula), functions and the cell elements related to a position. A name space answers
 * null for a name it does not know, so the Calculator can ask the next one.
 */
public interface NameSpace {

    /**
     * The value of the variable, or null when this name space does not know it.
     */
    public Object getVariable(Object var, Calculator calculator);

    /**
     * The function of that name, or null when this name space does not know it.
     */
    public Function getMethod(Object var, Calculator calculator);

    /**
     * The cell elements related to the position, or null when this name space has none.
     */
    public Object getRelateCellElements(ColumnRow columnRow, Calculator calculator);
}
