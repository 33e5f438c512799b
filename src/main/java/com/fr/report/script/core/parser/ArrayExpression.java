/*
 * Evaluates every element node through the calculator in written order and collects the values
 * into a new FArray. When printed, the elements go back inside brackets with ", " between them,
 * written as the nodes write themselves.
 */
package com.fr.report.script.core.parser;

import com.fr.report.script.Calculator;
import com.fr.report.script.core.FArray;

/**
 * An array written in brackets, [1, 2, A1]; its value is an FArray of the elements' values.
 */
public class ArrayExpression extends Node {

    private Node[] elements;

    public ArrayExpression(Node[] elements) {
        this.elements = elements;
    }

    public Object eval(Calculator calculator) throws UtilEvalError {
        FArray array = new FArray();
        for (int i = 0; i < elements.length; i++) {
            // evalValue rather than eval, so the array holds plain values instead of raw
            // name-space answers such as cell elements.
            array.add(calculator.evalValue(elements[i]));
        }
        return array;
    }

    protected Node[] subNodes() {
        return elements;
    }

    protected void write(StringBuffer sb, Calculator exCalculator) {
        sb.append('[');
        for (int i = 0; i < elements.length; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            elements[i].write(sb, exCalculator);
        }
        sb.append(']');
    }
}
