package com.fr.report.script.function;

import com.fr.report.script.Primitive;
import com.fr.report.script.core.FArray;

/**
 * COUNT(value1, value2, ...): the number of values among the arguments; arrays (cell ranges)
 * count each of their elements. Empty values are not counted.
 */
public class COUNT extends SummaryFunction {

    /**
     * The result is the sum of the 1s and 0s that parseObject gives.
     */
    protected double init() {
        return 0;
    }

    protected double operation(double result, double num) {
        return result + num;
    }

    /**
     * An array counts its non-empty elements, an empty value (the empty text or NULL) counts 0,
     * any other value counts 1.
     */
    protected double parseObject(Object obj) {
        if (obj instanceof FArray) {
            FArray array = (FArray) obj;
            double result = 0;
            for (int i = 0; i < array.length(); i++) {
                // Null elements are skipped, so they count 0.
                if (array.elementAt(i) != null) {
                    result += parseObject(array.elementAt(i));
                }
            }
            return result;
        }
        // Only NULL and the empty text count 0. Text, booleans and errors count 1, so
        // COUNT(70,80,"a") = 3.
        if (obj == Primitive.NULL || "".equals(obj)) {
            return 0;
        }
        return 1;
    }

    public String getCN() {
        return "COUNT(value1,value2,...):计算数组或数据区域中所含项的个数。\n示例:\nCOUNT(70,80,\"a\")等于3。";
    }

    public String getEN() {
        return "COUNT(value1,value2,...): Counts the values in the arguments; arrays count each of their elements.\n\nExample:\n   COUNT(70,80,\"a\") = 3";
    }
}
