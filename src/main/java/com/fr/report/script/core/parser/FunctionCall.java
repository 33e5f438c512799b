/*
 * Looks up the named function through the calculator, binds the calculator to it for the call, and
 * passes it the argument nodes unevaluated, so the function decides how to evaluate them.
 * Arguments are written with writeArgument, so expanded ranges appear without brackets inside the
 * call.
 */
package com.fr.report.script.core.parser;

import com.fr.report.script.Calculator;
import com.fr.report.script.Function;

/**
 * A call of a function by name, NAME(arg, ...). The function is found through the calculator
 * (its name spaces, the classes of com.fr.report.script.function, the functions FunctionManager
 * registers) and handed the argument nodes.
 */
public class FunctionCall extends Node {

    private String name;
    private Node[] arguments;

    public FunctionCall(String name, Node[] arguments) {
        this.name = name;
        this.arguments = arguments;
    }

    public String getName() {
        return name;
    }

    public Node[] getArguments() {
        return arguments;
    }

    public Object eval(Calculator calculator) throws UtilEvalError {
        Function function = calculator.resolveFunction(name);
        if (function == null) {
            throw new UtilEvalError("Function " + name + " is not defined.");
        }
        // The previous calculator is saved and put back in finally, even on failure, so a function
        // object reached again through a nested call gets the outer calculator back afterwards.
        Calculator old = function.getCalculator();
        function.setCalculator(calculator);
        try {
            return function.evalExpression(arguments);
        } catch (UtilEvalError e) {
            throw e;
        } catch (RuntimeException e) {
            throw new UtilEvalError(name + ": " + e.getMessage(), e);
        } finally {
            function.setCalculator(old);
        }
    }

    protected Node[] subNodes() {
        return arguments;
    }

    protected void write(StringBuffer sb, Calculator exCalculator) {
        sb.append(name).append('(');
        for (int i = 0; i < arguments.length; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            arguments[i].writeArgument(sb, exCalculator);
        }
        sb.append(')');
    }
}
