/*
 * Returns the nth day of a date's year, counting back from the year's end when n is negative; only
 * the year of the input is used.
 */
package com.fr.report.script.function;

import com.fr.report.script.Function;

import java.util.Date;

public class DATEINYEAR extends DateFinder {
    protected Date findDate(Date date, int n) {
        int year = date.getYear();
        // The deprecated Date constructor rolls out-of-range days forward: January day 100 of 2008
        // becomes April 9, and n=-1 gives January 0 of the next year, which is December 31.
        return n < 0? new Date(year + 1, 0, n + 1) : new Date(year, 0, n);
    }

    public Type getType() {
        return Function.DATETIME;
    }

    public String getCN() {
        return "DATEINYEAR(date, number):函数返回在一年当中第几天的日期。\n示例：\nDATEINYEAR(2008,100)等于2008-04-09，等价于DATEINYEAR(\"2008-08-08\",100)，也返回2008-04-09.\nDATEINYEAR(2008,-1)等于2008-12-31，等价于DATEINYEAR(\"2008-08-08\",-1)，也返回2008-12-31.";
    }

    public String getEN() {
         return "DATEINYEAR(date, number):return the date of one day in a year.\nExample：\nDATEINYEAR(2008,100)=2008-04-09，equals to DATEINYEAR(\"2008-08-08\",100)=2008-04-09.\nDATEINYEAR(2008,-1)=2008-12-31,equals to DATEINYEAR(\"2008-08-08\",-1)=2008-12-31.";
   }
}
