package com.fr.report.script.function;

/**
 * MIN(number1, number2, ...): the smallest number among the arguments; arrays (cell ranges) give
 * their smallest element. Values that are no number are left out; with no number at all the result
 * is 0.
 */
public class MIN extends NumberSummaryFunction {

    protected double fold(double result, double num) {
        // The fold starts from the first number seen, not from 0, so MIN(5,3) = 3.
        return Math.min(result, num);
    }

    public String getCN() {
        return "MIN(number1,number2,...):返回参数列表中的最小值。\n示例:\nMIN(70,80,60)等于60。";
    }

    public String getEN() {
        return "MIN(number1,number2,...): Returns the smallest number in the arguments.\n\nExample:\n   MIN(70,80,60) = 60";
    }
}
