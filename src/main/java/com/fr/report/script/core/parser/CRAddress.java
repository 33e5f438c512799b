package com.fr.report.script.core.parser;

import com.fr.base.ColumnRow;
import com.fr.report.script.Calculator;

/**
 * The address of a cell, &A1: its value is the expanded index of the current copy of A1, as the
 * name spaces give it.
 */
public class CRAddress extends Atom {

    private ColumnRow target;

    public CRAddress(ColumnRow target) {
        this.target = target;
    }

    public ColumnRow getTarget() {
        return target;
    }

    public boolean equals(Object obj) {
        // Equal when the targets are equal.
        return obj instanceof CRAddress && target.equals(((CRAddress) obj).target);
    }

    public int hashCode() {
        return target.hashCode();
    }

    protected void write(StringBuffer sb, Calculator exCalculator) {
        // Written as & and the target, e.g. &A1; an ExTool never rewrites it.
        sb.append('&').append(target);
    }
}
