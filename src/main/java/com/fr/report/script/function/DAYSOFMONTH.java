/*
 * Returns the number of days in the month of a date, using the current date when called without
 * arguments.
 */
package com.fr.report.script.function;

import com.fr.base.core.DateUtils;
import com.fr.report.script.AbstractFunction;
import com.fr.report.script.Function;

import java.util.Date;

public class DAYSOFMONTH extends AbstractFunction {
    public DAYSOFMONTH() {
    }

    @SuppressWarnings (
            { "deprecation" }
    )
    public Object run(Object[] arguments) {
        Date d = null;
        if (arguments.length == 0) d = new Date();
        else {
            d = DateUtils.object2Date(arguments[0], false);
        }
        // Both dates keep the day of month at midnight, one month apart; the constructor rolls
        // overflow forward, so 2008-01-31 pairs with Feb 31 (that is, Mar 2), still 31 days later.
        Date end = new Date(d.getYear(), d.getMonth() + 1, d.getDate()),
             start = new Date(d.getYear(), d.getMonth(), d.getDate());
        return new Integer((int) DateUtils.subtractDate(end, start, "d"));
    }

    public Type getType() {
        return Function.DATETIME;
    }

    public String getCN() {
        return "DAYSOFMONTH(date):返回从1900年1月后某年某月包含的天数。\n示例：\nDAYSOFMONTH(\"1900-02-01\")等于28。\nDAYSOFMONTH(\"2008/04/04\")等于30。";
    }

    public String getEN() {
        return "";
    }
}
