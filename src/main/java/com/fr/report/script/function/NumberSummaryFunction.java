package com.fr.report.script.function;

import com.fr.report.script.core.FArray;
import com.fr.report.script.core.FunctionHelper;

/**
 * Base of MAX, MIN and AVERAGE: the numbers among the arguments, arrays (cell ranges) giving all
 * their elements, are folded one into the other by fold; values that are no number are left out,
 * and with no number at all the result is 0.
 */
public abstract class NumberSummaryFunction extends SummaryFunction {

    public Object run(Object[] args) {
        Object result = super.run(args);
        // NaN after folding means no number was seen, and that is reported as 0.
        if (result instanceof Double && ((Double) result).isNaN()) {
            return FunctionHelper.asNumber(0);
        }
        return result;
    }

    /**
     * NaN: no number seen yet.
     */
    protected double init() {
        return Double.NaN;
    }

    protected double operation(double result, double num) {
        // A NaN (a value with no number) is skipped. The first real number replaces the NaN start.
        // MAX("a",4,7) folds NaN, 4, 7 into 7.
        if (Double.isNaN(num)) {
            return result;
        }
        return Double.isNaN(result) ? num : fold(result, num);
    }

    /**
     * The result of the numbers so far and the next number.
     */
    protected abstract double fold(double result, double num);

    /**
     * Numbers count as they are, booleans as 1 and 0, arrays as their elements folded, text as
     * the number it reads as; anything else is NaN (no number).
     */
    protected double parseObject(Object obj) {
        if (obj instanceof Number) {
            return ((Number) obj).doubleValue();
        } else if (obj instanceof Boolean) {
            return ((Boolean) obj).booleanValue() ? 1 : 0;
        } else if (obj instanceof FArray) {
            FArray array = (FArray) obj;
            // An array is folded the same way, so an array with no numbers gives NaN and the outer
            // fold skips it.
            double result = init();
            for (int i = 0; i < array.length(); i++) {
                if (array.elementAt(i) != null) {
                    result = operation(result, parseObject(array.elementAt(i)));
                }
            }
            return result;
        }
        try {
            // Text is trimmed first, so " 12 " reads as 12.
            return Double.parseDouble(obj.toString().trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }
}
