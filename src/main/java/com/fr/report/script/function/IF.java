package com.fr.report.script.function;

import com.fr.report.script.Calculator;
import com.fr.report.script.CalculatorEmbeddedFunction;
import com.fr.report.script.Function;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.parser.Node;
import com.fr.report.script.core.parser.OperationUtils;
import com.fr.report.script.core.parser.UtilEvalError;

/**
 * IF(condition, value1, value2): value1 when the condition holds, else value2 (FALSE when it is
 * left out). The log queries fill their SQL with it.
 */
public class IF extends CalculatorEmbeddedFunction {

    /**
     * Arguments arrive unevaluated, so only the branch that is chosen gets evaluated.
     */
    public Object evalExpression(Node[] exp) throws UtilEvalError {
        // Fewer than two arguments gives ERROR_NAME.
        if (exp.length < 2) {
            return Primitive.ERROR_NAME;
        }
        Calculator c = getCalculator();
        // The branch not chosen is never evaluated, so its errors or side effects never happen.
        if (OperationUtils.toBoolean(c.evalValue(exp[0]))) {
            return c.eval(exp[1]);
        }
        // Without a third argument a false condition gives FALSE: IF(1>2,"x") = FALSE.
        return exp.length > 2 ? c.eval(exp[2]) : Boolean.FALSE;
    }

    public Function.Type getType() {
        return Function.LOGIC;
    }

    public String getCN() {
        return "";
    }

    public String getEN() {
        return "IF(boolean,number1/string1,number2/string2): returns the first value when the condition is true, else the second.";
    }
}
