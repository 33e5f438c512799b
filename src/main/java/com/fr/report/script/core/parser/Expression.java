/*
 * Holds the root node of a parsed formula and hands evaluation and writing to it. A null root
 * evaluates to null and writes nothing.
 */
package com.fr.report.script.core.parser;

import com.fr.report.script.Calculator;

/**
 * A whole parsed formula, as Calculator.parse returns it.
 */
public class Expression extends Node {

    private Node root;

    public Expression(Node root) {
        this.root = root;
    }

    public Node getRoot() {
        return root;
    }

    public Object eval(Calculator calculator) throws UtilEvalError {
        return root == null ? null : root.eval(calculator);
    }

    protected Node[] subNodes() {
        // The array holds null when root is null; the traversals in Node skip null sub-nodes.
        return new Node[]{root};
    }

    protected void write(StringBuffer sb, Calculator exCalculator) {
        if (root != null) {
            root.write(sb, exCalculator);
        }
    }
}
