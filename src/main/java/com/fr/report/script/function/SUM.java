package com.fr.report.script.function;

import com.fr.report.script.core.FArray;

/**
 * SUM(number1, number2, ...): the sum of the arguments; arrays (cell ranges) add all their
 * elements. The aggregate that the ad hoc reports write into their summary cells.
 */
public class SUM extends SummaryFunction {

    protected double init() {
        return 0;
    }

    protected double operation(double result, double num) {
        return result + num;
    }

    /**
     * Numbers count as they are, booleans as 1 and 0, arrays as the sum of their elements, other
     * values as the number their text reads as; text that is no number counts 0.
     */
    protected double parseObject(Object obj) {
        if (obj instanceof Number) {
            return ((Number) obj).doubleValue();
        } else if (obj instanceof Boolean) {
            return ((Boolean) obj).booleanValue() ? 1 : 0;
        } else if (obj instanceof FArray) {
            FArray array = (FArray) obj;
            // Null elements are skipped.
            double result = 0;
            for (int i = 0; i < array.length(); i++) {
                if (array.elementAt(i) != null) {
                    result += parseObject(array.elementAt(i));
                }
            }
            return result;
        }
        try {
            return Double.parseDouble(obj.toString().trim());
        } catch (NumberFormatException e) {
            // Unlike MAX, MIN and AVERAGE, text that is no number adds 0 here. SUM("70",80,TRUE) =
            // 70+80+1 = 151.
            return 0;
        }
    }

    public String getCN() {
        return "SUM(number1,number2,...):求一个指定单元格区域中所有数字之和。\n示例:\nSUM(70,80)等于150。\nSUM(\"70\",80,TRUE)等于151。";
    }

    public String getEN() {
        return "SUM(number1,number2,...): Adds all the numbers in a range of cells.\n\nExample:\n   SUM(70,80) = 150\n   SUM(\"70\",80,TRUE) = 151";
    }
}
