/*
 * Wraps one sub-node so that it evaluates to the inner value unchanged and writes back surrounded
 * by parentheses, keeping the grouping from the formula text.
 */
package com.fr.report.script.core.parser;

import com.fr.report.script.Calculator;

/**
 * An expression in parentheses.
 */
public class Parenthesis extends Node {

    private Node inner;

    public Parenthesis(Node inner) {
        this.inner = inner;
    }

    public Object eval(Calculator calculator) throws UtilEvalError {
        return inner.eval(calculator);
    }

    protected Node[] subNodes() {
        return new Node[]{inner};
    }

    protected void write(StringBuffer sb, Calculator exCalculator) {
        sb.append('(');
        inner.write(sb, exCalculator);
        sb.append(')');
    }
}
