package com.fr.report.core;

import com.fr.base.Formula;
import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.script.Calculator;

/**
 * Gives the values of cells (A1, A1:B3, sheet2!A1) of the report the calculator holds; a formula
 * in a cell gives its worked-out result.
 */
public class SimpleCellValueNameSpace extends CellValueNameSpace {

    /**
     * One shared instance; this class adds no fields of its own.
     */
    private static SimpleCellValueNameSpace instance = new SimpleCellValueNameSpace();

    public static SimpleCellValueNameSpace getInstance() {
        return instance;
    }

    protected Object dealWithValue(Calculator calculator, Report report, CellElement cellElement, Object value) {
        // Only a Formula is unwrapped to its result; any other value, null included, is returned
        // as it is.
        if (value instanceof Formula) {
            return ((Formula) value).getResult();
        }
        return value;
    }
}
