/*
 * Shared base for aggregate functions. Equality and hashing depend on the concrete class, toString
 * returns the function's formula name, and toNumber turns raw values into numbers for the numeric
 * aggregates.
 */
package com.fr.data.util.function;

import java.math.BigDecimal;

/**
 * 汇总函数的公共部分: 同类即相等, 以及把数据转成数字.
 */
public abstract class AbstractDataFunction implements DataFunction {

    /**
     * 数据转成数字; 空值, 空串与转不成数字的文本为null.
     */
    protected static Number toNumber(Object obj) {
        // Conversion order is Number as is, Boolean as 1 or 0, then trimmed text parsed as
        // BigDecimal. For example, " 12.5 " gives 12.5, while "abc" or "" gives null.
        if (obj instanceof Number) {
            return (Number) obj;
        }
        if (obj instanceof Boolean) {
            return new Integer(((Boolean) obj).booleanValue() ? 1 : 0);
        }
        if (obj == null) {
            return null;
        }
        String text = obj.toString().trim();
        if (text.length() == 0) {
            return null;
        }
        try {
            return new BigDecimal(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public boolean equals(Object obj) {
        // Any two instances of the same class are equal, whatever data they have accumulated.
        return obj != null && obj.getClass() == this.getClass();
    }

    public int hashCode() {
        return getClass().getName().hashCode();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String toString() {
        return getFormula();
    }
}
