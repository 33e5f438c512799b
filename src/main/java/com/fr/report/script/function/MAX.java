package com.fr.report.script.function;

import com.fr.report.script.core.FArray;
import com.fr.report.script.core.FunctionHelper;

/**
 * MAX(number1, number2, ...): the largest number among the arguments; arrays (cell ranges) give
 * their largest element. Values that are no number are left out; with no number at all the result
 * is 0.
 */
public class MAX extends SummaryFunction {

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
        return Double.isNaN(result) ? num : Math.max(result, num);
    }

    /**
     * Numbers count as they are, booleans as 1 and 0, arrays as their largest element, text as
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
        return "MAX(number1,number2,...):返回参数列表中的最大值。\n示例:\nMAX(70,80,60)等于80。";
    }

    public String getEN() {
        return "MAX(number1,number2,...): Returns the largest number in the arguments.\n\nExample:\n   MAX(70,80,60) = 80";
    }
}
