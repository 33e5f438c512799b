package com.fr.report.script.function;

import com.fr.report.script.core.FArray;
import com.fr.report.script.core.FunctionHelper;

/**
 * MIN(number1, number2, ...): the smallest number among the arguments; arrays (cell ranges) give
 * their smallest element. Values that are no number are left out; with no number at all the result
 * is 0.
 */
public class MIN extends SummaryFunction {

    public Object run(Object[] args) {
        Object result = super.run(args);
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
        if (Double.isNaN(num)) {
            return result;
        }
        return Double.isNaN(result) ? num : Math.min(result, num);
    }

    /**
     * Numbers count as they are, booleans as 1 and 0, arrays as their smallest element, text as
     * the number it reads as; anything else is NaN (no number).
     */
    protected double parseObject(Object obj) {
        if (obj instanceof Number) {
            return ((Number) obj).doubleValue();
        } else if (obj instanceof Boolean) {
            return ((Boolean) obj).booleanValue() ? 1 : 0;
        } else if (obj instanceof FArray) {
            FArray array = (FArray) obj;
            double result = init();
            for (int i = 0; i < array.length(); i++) {
                if (array.elementAt(i) != null) {
                    result = operation(result, parseObject(array.elementAt(i)));
                }
            }
            return result;
        }
        try {
            return Double.parseDouble(obj.toString().trim());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    public String getCN() {
        return "MIN(number1,number2,...):返回参数列表中的最小值。\n示例:\nMIN(70,80,60)等于60。";
    }

    public String getEN() {
        return "MIN(number1,number2,...): Returns the smallest number in the arguments.\n\nExample:\n   MIN(70,80,60) = 60";
    }
}
