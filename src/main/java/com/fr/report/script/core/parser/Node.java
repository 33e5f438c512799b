package com.fr.report.script.core.parser;

import com.fr.report.script.Calculator;

import java.util.List;

/**
 * A node of a parsed formula. A node evaluates itself through a Calculator, prints itself back as
 * formula text (toString), and can be walked for the sheet, block and cell references it holds.
 * Nodes keep no state from an evaluation, so a parsed formula can be evaluated again and shared.
 */
public abstract class Node implements java.io.Serializable {

    /**
     * The raw value of the node: name spaces' answers are passed on as they are (cell elements
     * included); Calculator.evalValue turns them into plain values.
     */
    public abstract Object eval(Calculator calculator) throws UtilEvalError;

    /**
     * Writes the formula text of the node. With a calculator, cell ranges are written as the
     * cells they expanded to, through the calculator's ExTool (see Calculator.exStatement).
     */
    protected abstract void write(StringBuffer sb, Calculator exCalculator);

    /**
     * Writes the node as an argument of a function call, where expanded cells need no brackets
     * (SUM(A1,A2) rather than SUM([A1,A2])).
     */
    protected void writeArgument(StringBuffer sb, Calculator exCalculator) {
        // The default writes the same text as write; subclasses override it where brackets should
        // be dropped.
        write(sb, exCalculator);
    }

    /**
     * The nodes directly inside this one.
     */
    protected Node[] subNodes() {
        // A new empty array on each call; leaves end the trav4Hunt walks here.
        return new Node[0];
    }

    /**
     * The formula text with ranges written as their expanded cells.
     */
    public String exString(Calculator calculator) {
        StringBuffer sb = new StringBuffer();
        write(sb, calculator);
        return sb.toString();
    }

    /**
     * Adds every SheetIntervalLiteral of the formula to the list.
     */
    public void trav4HuntSIL(List list) {
        // Depth first, in the order subNodes returns the children, so the list is filled in that
        // order.
        Node[] nodes = subNodes();
        for (int i = 0; i < nodes.length; i++) {
            // A child may be null where a part is absent; it is skipped rather than walked.
            if (nodes[i] != null) {
                nodes[i].trav4HuntSIL(list);
            }
        }
    }

    /**
     * Adds every BlockIntervalLiteral of the formula to the list.
     */
    public void trav4HuntBIL(List list) {
        Node[] nodes = subNodes();
        for (int i = 0; i < nodes.length; i++) {
            if (nodes[i] != null) {
                nodes[i].trav4HuntBIL(list);
            }
        }
    }

    /**
     * Adds every ColumnRowRange of the current sheet (not those behind a sheet or block name) to
     * the list.
     */
    public void trav4HuntCRR(List list) {
        Node[] nodes = subNodes();
        for (int i = 0; i < nodes.length; i++) {
            if (nodes[i] != null) {
                nodes[i].trav4HuntCRR(list);
            }
        }
    }

    /**
     * Adds the names the formula depends on, its parameters and bare names, to the list.
     */
    public void trav4HuntDependence(List list) {
        Node[] nodes = subNodes();
        for (int i = 0; i < nodes.length; i++) {
            if (nodes[i] != null) {
                nodes[i].trav4HuntDependence(list);
            }
        }
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        // Written without a calculator, so ranges come out as typed, e.g. A1:B3, not as their
        // expanded cells.
        write(sb, null);
        return sb.toString();
    }
}
