package com.fr.report.script.function;

/**
 * MAX(number1, number2, ...): the largest number among the arguments; arrays (cell ranges) give
 * their largest element. Values that are no number are left out; with no number at all the result
 * is 0.
 */
public class MAX extends NumberSummaryFunction {

    protected double fold(double result, double num) {
        // The fold starts from the first number seen, not from 0, so MAX(-5,-3) = -3.
        return Math.max(result, num);
    }

    public String getCN() {
        return "MAX(number1,number2,...):返回参数列表中的最大值。\n示例:\nMAX(70,80,60)等于80。";
    }

    public String getEN() {
        return "MAX(number1,number2,...): Returns the largest number in the arguments.\n\nExample:\n   MAX(70,80,60) = 80";
    }
}
