package com.fr.report.script.core.parser;

import com.fr.base.ColumnRow;
import com.fr.report.script.Calculator;
import com.fr.report.script.core.ExTool;

import java.util.List;

/**
 * A cell reference: one cell (A1, to is null) or a rectangle between two cells (A1:B3). Its value
 * is whatever the calculator's name spaces give for it.
 */
public class ColumnRowRange extends Atom {

    private ColumnRowLiteral from;
    private ColumnRowLiteral to;

    public ColumnRowRange(ColumnRowLiteral from, ColumnRowLiteral to) {
        this.from = from;
        this.to = to;
    }

    public ColumnRowLiteral getFrom() {
        return from;
    }

    public ColumnRowLiteral getTo() {
        return to;
    }

    /**
     * Every cell of the rectangle, row by row; a single cell gives itself.
     */
    public ColumnRow[] getColumnRows() {
        ColumnRow a = from.getTargetColumnRow();
        if (to == null) {
            return new ColumnRow[]{a};
        }
        ColumnRow b = to.getTargetColumnRow();
        // The corners are normalised, so B3:A1 gives the same cells as A1:B3.
        int left = Math.min(a.getColumn(), b.getColumn());
        int right = Math.max(a.getColumn(), b.getColumn());
        int top = Math.min(a.getRow(), b.getRow());
        int bottom = Math.max(a.getRow(), b.getRow());
        // A1:B3 gives 2 columns by 3 rows, 6 cells, in the order A1, B1, A2, B2, A3, B3.
        ColumnRow[] result = new ColumnRow[(right - left + 1) * (bottom - top + 1)];
        int k = 0;
        for (int r = top; r <= bottom; r++) {
            for (int c = left; c <= right; c++) {
                // Only the target cells count; locations and conditions of the ends are ignored.
                result[k++] = ColumnRow.valueOf(c, r);
            }
        }
        return result;
    }

    protected Node[] subNodes() {
        return to == null ? new Node[]{from} : new Node[]{from, to};
    }

    public void trav4HuntCRR(List list) {
        // The range is added before the ranges inside its literals.
        list.add(this);
        super.trav4HuntCRR(list);
    }

    public boolean equals(Object obj) {
        return obj instanceof ColumnRowRange && toString().equals(obj.toString());
    }

    public int hashCode() {
        return toString().hashCode();
    }

    /**
     * With a calculator holding an ExTool, writes the cells the range expanded to; several cells
     * are written as an array, [A1,A2], except as a function argument.
     */
    protected void write(StringBuffer sb, Calculator exCalculator) {
        write(sb, exCalculator, true);
    }

    protected void writeArgument(StringBuffer sb, Calculator exCalculator) {
        write(sb, exCalculator, false);
    }

    private void write(StringBuffer sb, Calculator exCalculator, boolean bracket) {
        // With no calculator, no ExTool, or a null from ex, the reference is written as is.
        if (exCalculator != null) {
            Object tool = exCalculator.getAttribute(ExTool.TAG);
            if (tool instanceof ExTool) {
                String s = ((ExTool) tool).ex(exCalculator, this);
                if (s != null) {
                    // Brackets only for several cells outside an argument: "A1,A2" is written
                    // [A1,A2] as an operand, but SUM(A1,A2) in a call; one cell is never
                    // bracketed.
                    sb.append(bracket && s.indexOf(',') >= 0 ? "[" + s + "]" : s);
                    return;
                }
            }
        }
        // The ends are written with no calculator, so nothing inside them is expanded.
        from.write(sb, null);
        if (to != null) {
            sb.append(':');
            to.write(sb, null);
        }
    }
}
