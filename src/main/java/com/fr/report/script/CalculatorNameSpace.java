package com.fr.report.script;

import com.fr.base.ColumnRow;

/**
 * Lends another calculator's names to this one: variables and related cell elements are resolved
 * through the other calculator.
 */
public class CalculatorNameSpace extends AbstractNameSpace {

    private Calculator calculator;

    public CalculatorNameSpace(Calculator calculator) {
        this.calculator = calculator;
    }

    public Object getVariable(Object var, Calculator c) {
        // Asking the very calculator that holds this name space would lead back here; answering
        // null for it stops that recursion. getMethod is not overridden, so functions are not
        // lent.
        if (calculator == null || calculator == c) {
            return null;
        }
        return calculator.resolveVariable(var);
    }

    public Object getRelateCellElements(ColumnRow columnRow, Calculator c) {
        if (calculator == null || calculator == c) {
            return null;
        }
        return calculator.resolveRelateCellElements(columnRow);
    }
}
