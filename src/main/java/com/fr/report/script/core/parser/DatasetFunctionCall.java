package com.fr.report.script.core.parser;

import com.fr.report.script.Calculator;

/**
 * A call on a data set, ds1.select(name, condition), ds1.group(...), ds1.value(row, column): the
 * data set name, the function name and the argument nodes, left unevaluated for the name space
 * that resolves the data set.
 */
public class DatasetFunctionCall extends Atom {

    private String sourceName;
    private String fnName;
    private Node[] arguments;

    public DatasetFunctionCall(String sourceName, String fnName, Node[] arguments) {
        this.sourceName = sourceName;
        this.fnName = fnName;
        // Null arguments become an empty array, so a call without arguments writes ds1.select().
        this.arguments = arguments == null ? new Node[0] : arguments;
    }

    /**
     * The data set name, ds1 in ds1.select(name).
     */
    public String getSourceName() {
        return sourceName;
    }

    /**
     * The function name as written, select in ds1.select(name).
     */
    public String getFnName() {
        return fnName;
    }

    public Node[] getArguments() {
        return arguments;
    }

    protected Node[] subNodes() {
        // The arguments are the children, so walks find the ranges inside them.
        return arguments;
    }

    public boolean equals(Object obj) {
        // Equal when the written text is equal.
        return obj instanceof DatasetFunctionCall && toString().equals(obj.toString());
    }

    public int hashCode() {
        return toString().hashCode();
    }

    protected void write(StringBuffer sb, Calculator exCalculator) {
        // The data set name goes through the same quoting as sheet names; the function name is
        // written as given.
        sb.append(SheetIntervalLiteral.quoteName(sourceName)).append('.').append(fnName).append('(');
        for (int i = 0; i < arguments.length; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            // Arguments use writeArgument, so an expanded range is not bracketed inside the call.
            arguments[i].writeArgument(sb, exCalculator);
        }
        sb.append(')');
    }
}
