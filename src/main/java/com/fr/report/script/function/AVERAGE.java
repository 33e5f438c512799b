package com.fr.report.script.function;

import com.fr.report.script.core.FArray;
import com.fr.report.script.core.FunctionHelper;

/**
 * AVERAGE(number1, number2, ...): the mean of the numbers among the arguments; arrays (cell
 * ranges) give all their elements. Values that are no number are left out; with no number at all
 * the result is 0.
 */
public class AVERAGE extends NumberSummaryFunction {

    public Object run(Object[] args) {
        Object sum = super.run(args);
        // A result that is not a number, such as an error from the base, is returned as it is.
        if (!(sum instanceof Number)) {
            return sum;
        }
        int count = 0;
        for (int i = 0; i < args.length; i++) {
            if (args[i] != null) {
                count += countNumbers(args[i]);
            }
        }
        // With no numbers the base has already turned the sum into 0. Returning 0 here avoids
        // dividing by zero.
        if (count == 0) {
            return FunctionHelper.asNumber(0);
        }
        // AVERAGE(70,"a",90): the sum is 160 and the count is 2, so the result is 80.
        return FunctionHelper.asNumber(((Number) sum).doubleValue() / count);
    }

    protected double fold(double result, double num) {
        return result + num;
    }

    /**
     * How many numbers the value holds: 1 for a number, 0 for no number, the count of its numbers
     * for an array.
     */
    private int countNumbers(Object obj) {
        if (obj instanceof FArray) {
            FArray array = (FArray) obj;
            int count = 0;
            for (int i = 0; i < array.length(); i++) {
                if (array.elementAt(i) != null) {
                    count += countNumbers(array.elementAt(i));
                }
            }
            return count;
        }
        // A value counts exactly when parseObject reads a number from it, so the divisor matches
        // what was summed. TRUE counts, "a" does not.
        return Double.isNaN(parseObject(obj)) ? 0 : 1;
    }

    public String getCN() {
        return "AVERAGE(number1,number2,...):返回参数的平均值。\n示例:\nAVERAGE(70,80,90)等于80。";
    }

    public String getEN() {
        return "AVERAGE(number1,number2,...): Returns the average of the numbers in the arguments.\n\nExample:\n   AVERAGE(70,80,90) = 80";
    }
}
