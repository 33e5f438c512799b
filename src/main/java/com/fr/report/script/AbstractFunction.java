package com.fr.report.script;

import com.fr.report.script.core.parser.Node;
import com.fr.report.script.core.parser.UtilEvalError;

/**
 * A function computed from the values of its arguments: evalExpression evaluates every argument
 * to a plain value (cell elements turned into their values) and passes them to run.
 */
public abstract class AbstractFunction implements Function {

    /**
     * Transient, so a function read back from a stream has no calculator until setCalculator is
     * called again.
     */
    private transient Calculator calculator;

    public Object evalExpression(Node[] args) throws UtilEvalError {
        Object[] values = new Object[args.length];
        // setCalculator must have been called before any non-null argument is evaluated, since c
        // is used without a check.
        Calculator c = getCalculator();
        for (int i = 0; i < args.length; i++) {
            // A null argument node stays null and is not evaluated, so run must accept null
            // entries.
            values[i] = args[i] == null ? null : c.evalValue(args[i]);
        }
        return run(values);
    }

    public abstract Object run(Object[] args);

    public void setCalculator(Calculator calculator) {
        this.calculator = calculator;
    }

    /**
     * The calculator evaluating the current call, null outside one.
     */
    public Calculator getCalculator() {
        return calculator;
    }

    public Function.Type getType() {
        return Function.OTHER;
    }

    public String getCN() {
        return "";
    }

    public String getEN() {
        return "";
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
