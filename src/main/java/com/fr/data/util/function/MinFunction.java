/*
 * Keeps the smallest value seen as a Double. It starts from null so that the first number always
 * wins, even a positive one.
 */
package com.fr.data.util.function;

/**
 * 最小值, 只计数字; 没有数字时为0.
 */
public class MinFunction extends AbstractDataFunction {
    private Double min = null;

    public void addData(Object obj) {
        Number n = toNumber(obj);
        // For inputs 7, "abc" and 3, the result is 3.0; with no numbers at all, getResult reports
        // 0.0.
        if (n != null && (min == null || n.doubleValue() < min.doubleValue())) {
            min = new Double(n.doubleValue());
        }
    }

    public Object getResult() {
        return min == null ? new Double(0) : min;
    }

    public void reset() {
        min = null;
    }

    public String getFormula() {
        return "MIN";
    }
}
