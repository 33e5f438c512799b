package com.fr.report.script.core.parser;

import com.fr.base.ColumnRow;
import com.fr.report.script.Calculator;

/**
 * One cell of a reference, with what narrows its expanded copies: a location along the left and
 * the up parents (A1[B1:2; C1:-1], A1[!0] for all), a condition (A1{A1 > 3}) and a start and end
 * position among what remains (A1{A1 > 3}[1, 2]).
 */
public class ColumnRowLiteral extends Node {

    private ColumnRow target;
    private ColumnRowLocation leftLocation;
    private ColumnRowLocation upLocation;
    private Node condition;
    private Node start;
    private Node end;

    public ColumnRowLiteral(ColumnRow target) {
        this(target, null, null, null, null, null);
    }

    public ColumnRowLiteral(ColumnRow target, ColumnRowLocation leftLocation, ColumnRowLocation upLocation,
                            Node condition, Node start, Node end) {
        this.target = target;
        this.leftLocation = leftLocation;
        this.upLocation = upLocation;
        this.condition = condition;
        this.start = start;
        this.end = end;
    }

    public ColumnRow getTargetColumnRow() {
        return target;
    }

    public ColumnRowLocation getLeftLocation() {
        return leftLocation;
    }

    public ColumnRowLocation getUpLocation() {
        return upLocation;
    }

    public Node getCondition() {
        return condition;
    }

    public Node getStart() {
        return start;
    }

    public Node getEnd() {
        return end;
    }

    /**
     * True for a plain cell, with no location, condition, start or end.
     */
    public boolean isPureColumnRow() {
        // A pure cell is written as the bare target, e.g. A1.
        return leftLocation == null && upLocation == null && condition == null && start == null && end == null;
    }

    /**
     * The value of the cell alone, asked for as a one-cell range.
     */
    public Object eval(Calculator calculator) throws UtilEvalError {
        // Asked for as a one-cell range, so name spaces need only handle ColumnRowRange; the
        // location, condition and positions travel with this literal.
        return calculator.resolveVariable(new ColumnRowRange(this, null));
    }

    protected Node[] subNodes() {
        // The locations are not nodes and are left out; absent parts are null entries here, so a
        // walk must skip nulls.
        return new Node[]{condition, start, end};
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof ColumnRowLiteral)) {
            return false;
        }
        // Equal when the written text is equal, so two literals with the same target and narrowing
        // match.
        return toString().equals(obj.toString());
    }

    public int hashCode() {
        return toString().hashCode();
    }

    protected void write(StringBuffer sb, Calculator exCalculator) {
        sb.append(target);
        // Left comes first and up after a ';', so an up location alone writes A1[;C1:-1].
        if (leftLocation != null || upLocation != null) {
            sb.append('[');
            if (leftLocation != null) {
                sb.append(leftLocation);
            }
            if (upLocation != null) {
                sb.append(';').append(upLocation);
            }
            sb.append(']');
        }
        if (condition != null) {
            sb.append('{');
            // The condition, start and end are written with no calculator, so ranges inside them
            // are never expanded.
            condition.write(sb, null);
            sb.append('}');
        }
        if (start != null) {
            sb.append('[');
            start.write(sb, null);
            // The end is written only after a start: A1[1, 2], or A1[1] with no end.
            if (end != null) {
                sb.append(", ");
                end.write(sb, null);
            }
            sb.append(']');
        }
    }
}
