/*
 * Adds every value toNumber converts as a double, so "3", true and 2.5 sum to 6.5. Null and
 * non-numeric text add nothing.
 */
package com.fr.data.util.function;

/**
 * 求和, 不是数字的数据不计; 没有数据时为0.
 */
public class SumFunction extends AbstractDataFunction {
    private double sum = 0;

    public void addData(Object obj) {
        Number n = toNumber(obj);
        if (n != null) {
            sum += n.doubleValue();
        }
    }

    public Object getResult() {
        return new Double(sum);
    }

    public void reset() {
        sum = 0;
    }

    public String getFormula() {
        return "SUM";
    }
}
