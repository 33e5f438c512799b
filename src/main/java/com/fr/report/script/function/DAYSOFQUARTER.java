/*
 * Returns the number of days in the quarter containing a date, or the current date when there are
 * no arguments. Only the first quarter is measured, so it reflects leap years; the other quarters
 * return fixed counts.
 */
package com.fr.report.script.function;

import com.fr.base.core.DateUtils;
import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Function;

import java.util.Date;

public class DAYSOFQUARTER extends AbstractFunction {
    public DAYSOFQUARTER() {
    }

    @SuppressWarnings (
            { "deprecation" }
    )
    public Object run(Object[] arguments) {
        Date d = null;
        if (arguments.length == 0) d = new java.util.Date();
        else {
            d = DateUtils.object2Date(arguments[0], false);
        }
        // getMonth() 从0开始计数
        int month = d.getMonth();

        if (month == 0 || month == 1 || month == 2) {
            // These are the same day of month in January and April, one quarter apart: 2009-02-01
            // gives Apr 1 - Jan 1 = 90, and in 2008 Feb 29 makes it 91.
            Date end = new Date(d.getYear(), 3, d.getDate()),
                    start = new Date(d.getYear(), 0, d.getDate());
            return new Integer((int) DateUtils.subtractDate(end, start, "d"));
        } else if (month == 3 || month == 4 || month == 5) {
            // April to June total 30 + 31 + 30 = 91; each of the next two quarters totals 92.
            return new Integer(91);
        } else if (month == 6 || month == 7 || month == 8) {
            return new Integer(92);
        } else if (month == 9 || month == 10 || month == 11) {
            return new Integer(92);
        }
        return null;
    }

    public Type getType() {
        return Function.DATETIME;
    }

    public String getCN() {
        return "DAYSOFQUARTER(date): 返回从1900年1月后某年某季度的天数。\n示例：\nDAYSOFQUARTER(\"2009-02-01\")等于90。\nDAYSOFQUARTER(\"2009/05/05\")等于91。";
    }

    public String getEN() {
        return "DAYSOFQUARTER(date):return the days of one day in a quarter.\nExample:\nDAYSOFQUARTER(\"2009-02-01\") = 90.\nDAYSOFQUARTER(\"2009/05/05\") = 91.";
    }
}
