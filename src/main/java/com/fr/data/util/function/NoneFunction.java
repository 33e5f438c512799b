/*
 * Keeps the first non-null value added and returns null if none was added; getFormula's empty name
 * also makes toString return "".
 */
package com.fr.data.util.function;

/**
 * 不汇总: 结果是加入的第一个非空数据.
 */
public class NoneFunction extends AbstractDataFunction {
    private Object result = null;

    public void addData(Object obj) {
        // Later values never replace the kept one; for example, null, "a", "b" gives "a".
        if (result == null) {
            result = obj;
        }
    }

    public Object getResult() {
        return result;
    }

    public void reset() {
        result = null;
    }

    public String getFormula() {
        return "";
    }
}
