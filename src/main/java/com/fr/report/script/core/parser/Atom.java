package com.fr.report.script.core.parser;

import com.fr.report.script.Calculator;

/**
 * A node whose value comes from the calculator's name spaces: the node itself is the name asked
 * for (cell ranges, sheet and block references, addresses, data set calls, bare names).
 */
public abstract class Atom extends Node {

    public Object eval(Calculator calculator) throws UtilEvalError {
        // The node itself is the name, so a name space can tell atoms apart by class and fields.
        return calculator.resolveVariable(this);
    }
}
