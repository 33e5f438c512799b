/*
 * Counts every non-null value, including empty or non-numeric text, since it does not go through
 * toNumber.
 */
package com.fr.data.util.function;

/**
 * 计数: 非空数据的个数.
 */
public class CountFunction extends AbstractDataFunction {
    private int count = 0;

    public void addData(Object obj) {
        if (obj != null) {
            count++;
        }
    }

    public Object getResult() {
        return new Integer(count);
    }

    public void reset() {
        count = 0;
    }

    public String getFormula() {
        return "COUNT";
    }
}
