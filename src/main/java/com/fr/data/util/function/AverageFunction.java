/*
 * Keeps a running sum and a count of the values toNumber can convert, and divides them when the
 * result is read.
 */
package com.fr.data.util.function;

/**
 * 平均值, 只计数字; 没有数字时为0.
 */
public class AverageFunction extends AbstractDataFunction {
    private double sum = 0;
    private int count = 0;

    public void addData(Object obj) {
        Number n = toNumber(obj);
        if (n != null) {
            sum += n.doubleValue();
            count++;
        }
    }

    public Object getResult() {
        // For inputs 2, "4", null and "x", only 2 and 4 are counted, giving 3.0. A count of 0
        // returns 0 instead of the NaN that 0/0 would give.
        return new Double(count == 0 ? 0 : sum / count);
    }

    public void reset() {
        sum = 0;
        count = 0;
    }

    public String getFormula() {
        return "AVERAGE";
    }
}
