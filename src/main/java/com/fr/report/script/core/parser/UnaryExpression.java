/*
 * Evaluates a one-operand prefix expression: eval gets the operand's value from the calculator and
 * then applies the operator, subNodes hands the single operand to tree walks, and write prints the
 * operator directly followed by the operand.
 */
package com.fr.report.script.core.parser;

import com.fr.report.script.Calculator;

/**
 * An operator before its operand: "-" negates, "+" keeps the value, "!" negates a condition.
 */
public class UnaryExpression extends Node {

    private String op;
    private Node operand;

    public UnaryExpression(String op, Node operand) {
        this.op = op;
        this.operand = operand;
    }

    public Object eval(Calculator calculator) throws UtilEvalError {
        Object value = calculator.evalValue(operand);
        if ("-".equals(op)) {
            return OperationUtils.negate(value);
        } else if ("!".equals(op)) {
            return Boolean.valueOf(!OperationUtils.toBoolean(value));
        }
        // Any operator other than "-" or "!", such as "+", returns the operand's value unchanged.
        return value;
    }

    protected Node[] subNodes() {
        return new Node[]{operand};
    }

    protected void write(StringBuffer sb, Calculator exCalculator) {
        sb.append(op);
        operand.write(sb, exCalculator);
    }
}
