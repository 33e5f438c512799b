package com.fr.report.script;

import com.fr.report.script.core.parser.Literal;
import com.fr.report.script.core.parser.Node;
import com.fr.report.script.core.parser.UtilEvalError;

/**
 * A function that evaluates its own arguments (only those it needs, or several times), through
 * getCalculator(); subclasses implement evalExpression.
 */
public abstract class CalculatorEmbeddedFunction extends AbstractFunction {

    public abstract Object evalExpression(Node[] args) throws UtilEvalError;

    /**
     * Calls evalExpression with the values as constant arguments; an evaluation error gives
     * Primitive.ERROR_VALUE.
     */
    public Object run(Object[] args) {
        Node[] nodes = new Node[args.length];
        for (int i = 0; i < args.length; i++) {
            // The values are wrapped as literal nodes, so the subclass's evalExpression, which
            // evaluates nodes, receives the values already computed.
            nodes[i] = Literal.valueOf(args[i]);
        }
        try {
            return evalExpression(nodes);
        } catch (UtilEvalError e) {
            // run declares no checked exception, so an evaluation error becomes #VALUE! instead.
            return Primitive.ERROR_VALUE;
        }
    }
}
