/*
 * Evaluates a two-operand formula by turning both operands into plain values with
 * Calculator.evalValue and handing them to the matching OperationUtils method. && and || test the
 * left value with toBoolean and evaluate the right side only when the left does not settle the
 * answer. One-character operators are picked by a switch on that character, longer ones by string
 * comparison, and an operator matched by neither raises UtilEvalError. Writing puts the operator
 * between its operands with a space on each side and adds no parentheses.
 */
package com.fr.report.script.core.parser;

import com.fr.report.script.Calculator;

/**
 * Two operands joined by an operator: + - * / % ^ & = == != <> < > <= >= && ||. The operands are
 * turned into plain values first; && and || evaluate their right side only when needed.
 */
public class BinaryExpression extends Node {

    private String op;
    private Node left;
    private Node right;

    public BinaryExpression(String op, Node left, Node right) {
        this.op = op;
        this.left = left;
        this.right = right;
    }

    public String getOp() {
        return op;
    }

    public Node getLeft() {
        return left;
    }

    public Node getRight() {
        return right;
    }

    public Object eval(Calculator calculator) throws UtilEvalError {
        // When the left side of && is false, FALSE is returned and the right side is never
        // evaluated, so any error it would raise is skipped. Otherwise the result is the truth of
        // the right side alone.
        if ("&&".equals(op)) {
            if (!OperationUtils.toBoolean(calculator.evalValue(left))) {
                return Boolean.FALSE;
            }
            return Boolean.valueOf(OperationUtils.toBoolean(calculator.evalValue(right)));
        }
        if ("||".equals(op)) {
            if (OperationUtils.toBoolean(calculator.evalValue(left))) {
                return Boolean.TRUE;
            }
            return Boolean.valueOf(OperationUtils.toBoolean(calculator.evalValue(right)));
        }
        // For every other operator both sides are evaluated, left first, before the operator is
        // looked at.
        Object a = calculator.evalValue(left);
        Object b = calculator.evalValue(right);
        char c = op.charAt(0);
        // "=" and "==" both reach equalsTo. A one-character operator missing from the switch
        // breaks out and falls to the error below.
        if (op.length() == 1) {
            switch (c) {
                case '+':
                    return OperationUtils.plus(a, b);
                case '-':
                    return OperationUtils.minus(a, b);
                case '*':
                    return OperationUtils.multiply(a, b);
                case '/':
                    return OperationUtils.divide(a, b);
                case '%':
                    return OperationUtils.mod(a, b);
                case '^':
                    return OperationUtils.power(a, b);
                case '&':
                    return OperationUtils.concat(a, b);
                case '=':
                    return Boolean.valueOf(OperationUtils.equalsTo(a, b));
                case '<':
                    return Boolean.valueOf(OperationUtils.compare(a, b) < 0);
                case '>':
                    return Boolean.valueOf(OperationUtils.compare(a, b) > 0);
                default:
                    break;
            }
        } else if ("==".equals(op)) {
            return Boolean.valueOf(OperationUtils.equalsTo(a, b));
        } else if ("!=".equals(op) || "<>".equals(op)) {
            return Boolean.valueOf(!OperationUtils.equalsTo(a, b));
        } else if ("<=".equals(op)) {
            return Boolean.valueOf(OperationUtils.compare(a, b) <= 0);
        } else if (">=".equals(op)) {
            return Boolean.valueOf(OperationUtils.compare(a, b) >= 0);
        }
        throw new UtilEvalError("Unknown operator " + op);
    }

    protected Node[] subNodes() {
        return new Node[]{left, right};
    }

    protected void write(StringBuffer sb, Calculator exCalculator) {
        left.write(sb, exCalculator);
        sb.append(' ').append(op).append(' ');
        right.write(sb, exCalculator);
    }
}
