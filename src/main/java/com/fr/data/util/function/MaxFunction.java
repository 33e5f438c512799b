/*
 * Keeps the largest value seen as a Double. It starts from null so that the first number always
 * wins, even a negative one.
 */
package com.fr.data.util.function;

/**
 * 最大值, 只计数字; 没有数字时为0.
 */
public class MaxFunction extends AbstractDataFunction {
    private Double max = null;

    public void addData(Object obj) {
        Number n = toNumber(obj);
        // For inputs -5, "abc" and -2, the result is -2.0; with no numbers at all, getResult
        // reports 0.0.
        if (n != null && (max == null || n.doubleValue() > max.doubleValue())) {
            max = new Double(n.doubleValue());
        }
    }

    public Object getResult() {
        return max == null ? new Double(0) : max;
    }

    public void reset() {
        max = null;
    }

    public String getFormula() {
        return "MAX";
    }
}
